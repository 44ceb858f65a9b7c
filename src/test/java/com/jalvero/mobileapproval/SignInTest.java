/*
 * Checks sign-in against the driver's server: what UtilsSP holds after success, how the home
 * screen appears, and what the login screen shows for empty fields, a wrong password, a device
 * bound to another account and a blocked account. app.signIn reports whether sign-in went through,
 * and each failing case then reads the latest toast or dialog. Some tests also read the server's
 * user record to see the push token, the usage time and the device binding it received.
 */
package com.jalvero.mobileapproval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvero.mobileapproval.utils.UtilsAES;
import com.jalvero.mobileapproval.utils.UtilsSP;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Rule
    public final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        app.launch();
    }

    @Test
    public void signInStoresTheSessionAndOpensHome() {
        // The name is typed with capitals but is stored in lower case.
        assertTrue(app.signIn("Zhang.San", "Passw0rd!"));
        UtilsSP sp = new UtilsSP(app.activity);
        assertFalse(sp.getStringData("sid").isEmpty());
        assertEquals("zhang.san", sp.getStringData("login_name"));
        // The password is kept AES-encrypted and decrypts back to what was typed.
        assertEquals("Passw0rd!", UtilsAES.aesDecrypt(sp.getStringData("login_pwd")));
        assertTrue(app.waitFor(() -> app.withText("BPM审批") != null));
        assertEquals(View.VISIBLE, app.view(R.id.navigation).getVisibility());
        assertEquals(View.VISIBLE, app.view(R.id.watermarkview).getVisibility());
        assertEquals("100231", sp.getStringData("uid"));
    }

    @Test
    public void idCardNumberSignsInThroughPreLogin() {
        // An ID number in place of the name goes through pre-login and ends up on the same
        // account, whose server record gets the push token.
        assertTrue(app.signIn("11010519900307231X", "Passw0rd!"));
        assertTrue(app.waitFor(() -> app.withText("BPM审批") != null));
        // the push token, and on leaving the usage time, are kept for the user of that ID number
        assertTrue(app.waitFor(() -> app.server.user("zhang.san").has("pushToken")));
        // Pausing the activity is what sends the usage durations.
        app.controller.pause();
        assertTrue(app.waitFor(() -> app.server.user("zhang.san").has("durations")));
    }

    @Test
    public void signingInAgainKeepsThePushTokenItCarries() {
        assertTrue(app.signIn("zhang.san", "Passw0rd!"));
        assertTrue(app.waitFor(() -> app.server.user("zhang.san").has("pushToken")));
        // After exitAPP the token is removed on the server, so the next sign-in has to send it
        // again.
        app.activity.exitAPP();
        app.idle();
        app.server.user("zhang.san").remove("pushToken");
        assertTrue(app.signIn("zhang.san", "Passw0rd!"));
        // The token sent is the one stored locally as altoken.
        assertEquals(new UtilsSP(app.activity).getStringData("altoken"),
                app.server.user("zhang.san").get("pushToken").getAsString());
    }

    @Test
    public void wrongPasswordOrEmptyFieldsStayOnLogin() {
        // An empty name is reported before an empty password.
        app.click(R.id.btn_login);
        assertEquals(app.activity.getString(R.string.login_input_name_please), app.toast());
        app.type(R.id.et_name, "zhang.san");
        app.click(R.id.btn_login);
        assertEquals(app.activity.getString(R.string.login_input_pwd_please), app.toast());
        assertFalse(app.signIn("zhang.san", "wrong"));
        assertEquals("账号或密码错误", app.toast());
        // A failed sign-in stores no sid.
        assertTrue(new UtilsSP(app.activity).getStringData("sid").isEmpty());
    }

    @Test
    public void showPasswordTogglesMasking() {
        EditText password = app.view(R.id.et_password);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        // Each click on the icon switches between masked and plain text.
        app.click(R.id.img_show_password);
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        app.click(R.id.img_show_password);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void deviceBoundElsewhereCanBeUnboundThenSignsIn() {
        // This account's device binding makes sign-in fail and opens a dialog with an unbind
        // button.
        assertFalse(app.signIn("li.si", "Lisi2024!"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView unbind = dialog.findViewById(R.id.btn_ok);
        assertEquals("解绑", unbind.getText().toString());
        unbind.performClick();
        assertTrue(app.waitFor(() -> "解绑成功".equals(app.toast())));
        // Unbinding clears the DID on the server, after which the same sign-in succeeds.
        assertEquals("", app.server.user("li.si").get("DID").getAsString());
        assertTrue(app.signIn("li.si", "Lisi2024!"));
    }

    @Test
    public void blockedAccountShowsTheNotice() {
        // Sign-in fails with a notice dialog, and the home screen never appears.
        assertFalse(app.signIn("wang.wu", "Wangwu2024!"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("该账号已在其他设备登录，请联系管理员",
                ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
        assertNull(app.withText("BPM审批"));
        assertNotNull(app.view(R.id.btn_login));
    }
}
