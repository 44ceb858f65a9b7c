/*
 * Gathers static helpers shared across the app: runtime permissions, a persistent device id,
 * keyboard hiding, package version lookup, number checks, network type and a list of read
 * messages. It implements GTConstants so that key names and codes such as DID, MESSAGE_READED,
 * REQUEST_EXTERNAL_STORAGE and the NETWORK_ values can be used unqualified. Read markers and the
 * device id are kept in UtilsSP storage, so they survive restarts. getDID also keeps a copy of the
 * id in a file through UtilsFileDID.
 */
package com.jalvero.mobileapproval.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 常用工具
 */
public class Utils implements GTConstants {

    /** 屏幕宽高(像素)，由MainActivity.onCreate写入 */
    public static int deviceWidth;
    /**
     * Both screen dimensions stay 0 until something assigns them.
     */
    public static int deviceHeight;

    /** 通讯录权限的请求码，不用1：MainActivity在请求码1被拒绝时退出 */
    private static final int REQUEST_CONTACTS = 2;

    /** 清单中声明的需要运行时申请的权限 */
    private static final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CAMERA,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR
    };

    /**
     * 申请未授予的权限，结果由onRequestPermissionsResult(REQUEST_EXTERNAL_STORAGE)处理
     */
    public static void checkV(Activity activity) {
        List<String> list = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            // Only permissions that are not yet granted are requested, so a call made after the
            // user has granted them all does nothing.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                list.add(permission);
            }
        }
        if (list.size() > 0) {
            // Every missing permission goes out in one request under REQUEST_EXTERNAL_STORAGE,
            // including the contacts and calendar ones, so the result handler receives them
            // together under that code.
            ActivityCompat.requestPermissions(activity, list.toArray(new String[0]), REQUEST_EXTERNAL_STORAGE);
        }
    }

    /**
     * 设备ID：依次取SP、DID文件，都没有则生成一个并保存
     */
    public static synchronized String getDID(Context context) {
        // synchronized keeps two threads from each generating a different id on first use and both
        // saving it.
        UtilsSP sp = new UtilsSP(context);
        String did = sp.getStringData(DID);
        if (TextUtils.isEmpty(did)) {
            // When preferences hold no id, the file copy lets an earlier id be recovered instead
            // of a new one being generated.
            did = UtilsFileDID.getDIDfromFile();
            if (TextUtils.isEmpty(did)) {
                // A random UUID with its hyphens removed gives a 32-character hex id.
                did = UUID.randomUUID().toString().replace("-", "");
                UtilsFileDID.saveDIDtoFile(did);
            }
            // This runs both when the id came from the file and when it was just generated, so
            // later calls return from preferences without touching the file.
            sp.setStringData(DID, did);
        }
        return did;
    }

    /**
     * 隐藏软键盘
     */
    public static void hideInputMethod(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 hides the keyboard whether it was opened explicitly or implicitly.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 隐藏当前焦点的软键盘
     */
    public static void hideInputMethod(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With no focused view, the decor view still supplies a window token, so the keyboard
            // can still be hidden.
            view = activity.getWindow().getDecorView();
        }
        hideInputMethod(activity, view);
    }

    /**
     * 版本号versionCode
     */
    public static int getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is being looked up, so 0 here and the empty name below are
            // only fallbacks for the checked exception.
            return 0;
        }
    }

    /**
     * 版本名versionName
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 打开拨号界面
     */
    public static void callPhone(Context context, String number) {
        // ACTION_DIAL only opens the dialer with the number filled in, so this call does not need
        // CALL_PHONE permission.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        context.startActivity(intent);
    }

    /**
     * 是否全是数字，null和空串为false
     */
    public static boolean isNumeric(String str) {
        // Only ASCII digits match, so "-1", "1.5" and " 7" all give false.
        return !TextUtils.isEmpty(str) && str.matches("[0-9]+");
    }

    /**
     * 是否可转为double，null为false
     */
    public static boolean isDouble(String str) {
        try {
            // Anything parseDouble accepts passes, including "1e3", "NaN", "Infinity" and values
            // with surrounding spaces. null throws NullPointerException, which the catch turns
            // into false.
            Double.parseDouble(str);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * null或空串
     */
    public static boolean isNull(String str) {
        return TextUtils.isEmpty(str);
    }

    /**
     * 保留digits位小数
     */
    public static String double2String(double value, int digits) {
        // valueOf starts from the double's shortest decimal form, so 2.675 with 2 digits gives
        // "2.68" under HALF_UP, while new BigDecimal(2.675) would give "2.67". toPlainString keeps
        // the result out of exponent notation.
        return BigDecimal.valueOf(value).setScale(digits, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * 网络状态：NETWORK_NONE / NETWORK_WIFI / NETWORK_MOBILE
     */
    public static int checkNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Having no active network, or one that is not yet connected, both count as none.
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        // Any connected type other than Wi-Fi, such as Ethernet or VPN, is reported as mobile.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_WIFI;
        }
        return NETWORK_MOBILE;
    }

    /**
     * 消息是否已读
     */
    public static boolean msgIsReaded(String id, Context context) {
        // Read ids are stored as one comma-separated string and compared exactly. With "a,b"
        // stored, the id "b" matches but "bb" does not.
        String readed = new UtilsSP(context).getStringData(MESSAGE_READED);
        for (String s : readed.split(",")) {
            if (s.equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 记录消息已读
     */
    public static void setReadMsgs(String id, Context context) {
        // Skipping ids that are already present keeps the list free of duplicates.
        if (msgIsReaded(id, context)) {
            return;
        }
        UtilsSP sp = new UtilsSP(context);
        String readed = sp.getStringData(MESSAGE_READED);
        // The first id is stored alone, and each later one is appended after a comma, so "a" then
        // "b" gives "a,b". Nothing here ever removes ids.
        sp.setStringData(MESSAGE_READED, TextUtils.isEmpty(readed) ? id : readed + "," + id);
    }

    /**
     * 通讯录权限：已授予返回true，否则申请并返回false
     */
    public static boolean checkPhonePermission(Activity activity) {
        // Returns true at once when the permission is granted. Otherwise it starts the request and
        // returns false, and the caller has to act again when the result for REQUEST_CONTACTS
        // arrives.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CONTACTS);
        return false;
    }

    /**
     * 品牌 型号 系统版本
     */
    public static String getDeviceBrandSysInfo() {
        // Brand, model and OS release are joined by single spaces, with "Android" placed before
        // the release number.
        return Build.BRAND + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    /**
     * SD卡是否可用
     */
    public static boolean checkSDCard() {
        // Only MEDIA_MOUNTED counts as usable; a read-only mount reports MEDIA_MOUNTED_READ_ONLY
        // and gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
