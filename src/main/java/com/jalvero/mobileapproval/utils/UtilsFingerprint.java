package com.jalvero.mobileapproval.utils;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import com.jalvero.mobileapproval.R;
import com.jalvero.mobileapproval.activity.MainActivity;

/*
 *
 *  api 23 指纹工具
 *
 */
public class UtilsFingerprint implements GTConstants {


    FingerprintManager fingerprintManager;

    KeyguardManager mKeyManager ;
    private MainActivity mainActivity;
    private UtilsSP utilsSP;

    public UtilsFingerprint(MainActivity mActivity) {
        fingerprintManager = (FingerprintManager) mActivity.getSystemService(Context.FINGERPRINT_SERVICE);
        mKeyManager = (KeyguardManager) mActivity.getSystemService(Context.KEYGUARD_SERVICE);
        mainActivity = mActivity;

        utilsSP = new UtilsSP(mActivity);
    }

    public boolean isFinger() {
        // Every call checks permission, hardware, keyguard and enrolled fingerprints again, so
        // CANFINGER holds the result of the last check.
        utilsSP.setBooleanData("CANFINGER",false);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        if (ActivityCompat.checkSelfPermission(mainActivity, "android.permission.USE_FINGERPRINT") != PackageManager.PERMISSION_GRANTED) {
            return false;
        } else if (!fingerprintManager.isHardwareDetected()) {
            return false;
        } else if (!mKeyManager.isKeyguardSecure()) {
            return false;
        } else if (!fingerprintManager.hasEnrolledFingerprints()){
            return false;
        }
        // This is reached only when every check passed.
        utilsSP.setBooleanData("CANFINGER",true);
        return true;
    }

    /** Shows the device credential confirmation screen. */
    public void showAuthenticationScreen() {
        // Create the Confirm Credentials screen with a custom title and description.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            return;
        }
        String finger_pwd = mainActivity.getString(R.string.finger_pwd);
        String finger_prompt = mainActivity.getString(R.string.finger_prompt);
        // The platform returns null when no secure lock screen is set, so nothing is started then.
        Intent intent = mKeyManager.createConfirmDeviceCredentialIntent(finger_pwd,finger_prompt);
        if (intent != null) {
            // The result comes back to MainActivity's onActivityResult with this request code.
            mainActivity.startActivityForResult(intent, REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS);
        }
    }

}
