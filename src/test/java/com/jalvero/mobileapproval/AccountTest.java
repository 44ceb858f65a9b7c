/*
 * Robolectric tests for three account tiles on the home screen: the AD password change, unbinding
 * another AD's device, and About. Before each test the AppDriver rule gets a fresh replacement
 * server, the app is launched and the test user signs in. Each test opens a tile by its shown
 * text, fills the form, confirms, and checks three things: the toast, the record the server keeps
 * for the user, and which fragment is on top. confirm returns the newest toast only after the
 * toast count has grown.
 */
package com.jalvero.mobileapproval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.jalvero.mobileapproval.fragment.AboutFragment;
import com.jalvero.mobileapproval.fragment.AdPwdChangeFragment;
import com.jalvero.mobileapproval.fragment.ChangePhoneFragment;
import com.jalvero.mobileapproval.fragment.HomeNewFragment;
import com.jalvero.mobileapproval.utils.UtilsAES;
import com.jalvero.mobileapproval.utils.UtilsSP;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The home tiles of the account: AD password (ADPWD), unbinding another AD's device (ADPHONE) and About. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Gives each test its own server data, so a password changed or a device cleared in one test
     * is back to its seed in the next.
     */
    @Rule
    public final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        app.launch();
        // Every test starts signed in on the home screen; the tiles are found there.
        assertTrue(app.signIn("zhang.san", "Passw0rd!"));
    }

    private void open(String tile) {
        // The tiles appear only after the home screen has loaded, so the tap waits until a shown
        // view carries the tile's text.
        assertTrue(app.waitFor(() -> app.withText(tile) != null));
        MessagesTest.tap(app, tile);
    }

    /** Taps the confirm button and returns the toast it gives: the form's check, or the server's answer. */
    private String confirm() {
        // The count is taken before the click so that the wait ends on the new toast; the latest
        // toast could already carry the same text from an earlier step.
        int shown = ShadowToast.shownToastCount();
        app.click(R.id.tv_comment_click);
        // If no toast comes within the wait, the previous toast's text is returned and the
        // assertion compares against that.
        app.waitFor(() -> ShadowToast.shownToastCount() > shown);
        return app.toast();
    }

    private void typePassword(String number, String idNumber, String password, String again) {
        app.type(R.id.et_user_number, number);
        app.type(R.id.et_id_number, idNumber);
        app.type(R.id.et_new_pwd, password);
        app.type(R.id.et_new_pwd_1, again);
    }

    @Test
    public void adPasswordChangeSetsTheNewPassword() {
        open("AD密码修改");
        assertTrue(app.screen() instanceof AdPwdChangeFragment);
        // The title ends with the signed-in user's display name.
        assertTrue(((TextView) app.view(R.id.tv_change_title)).getText().toString().endsWith("张三"));
        // The employee number and ID number here match the user's server record, so every check
        // passes.
        typePassword("100231", "11010519900307231x", "N3wPassw0rd", "N3wPassw0rd");
        assertEquals("AD密码修改成功", confirm());
        // The server and the locally saved login password both change: the saved one is stored
        // under "login_pwd" in encrypted form and is decrypted here to compare.
        assertEquals("N3wPassw0rd", app.server.user("zhang.san").get("password").getAsString());
        assertEquals("N3wPassw0rd", UtilsAES.aesDecrypt(new UtilsSP(app.activity).getStringData("login_pwd")));
        assertTrue(app.screen() instanceof HomeNewFragment);
    }

    @Test
    public void adPasswordChangeChecksTheNumberThePasswordsAndTheIdNumber() {
        open("AD密码修改");
        // Each later step fixes the previous error and triggers the next check, which fixes the
        // order: blank number, wrong number, a new password under 8 characters ("Sh0rt!" has 6),
        // different repeats, wrong ID number.
        assertEquals("请填写工号", confirm());
        typePassword("100232", "", "N3wPassw0rd", "N3wPassw0rd");
        assertEquals("输入的工号有误！", confirm());
        typePassword("100231", "", "Sh0rt!", "Sh0rt!");
        assertEquals("新密码不能少于8位", confirm());
        typePassword("100231", "", "N3wPassw0rd", "N3wPassw0rd!");
        assertEquals("两次输入新密码不一致", confirm());
        typePassword("100231", "110105199104128826", "N3wPassw0rd", "N3wPassw0rd");
        assertEquals("身份证号有误", confirm());
        // None of the rejected attempts reached the server, so the old password stands and the
        // form stays open.
        assertEquals("Passw0rd!", app.server.user("zhang.san").get("password").getAsString());
        assertTrue(app.screen() instanceof AdPwdChangeFragment);
    }

    @Test
    public void unbindingAnotherAdClearsItsDevice() {
        open("设备解绑");
        assertTrue(app.screen() instanceof ChangePhoneFragment);
        // The AD is typed with capitals, yet the server record under the lower-case name is the
        // one cleared.
        app.type(R.id.et_user_ad, "Li.Si");
        app.type(R.id.et_user_pwd, "Lisi2024!");
        assertEquals("解绑成功", confirm());
        // Unbinding leaves the other user's DID as an empty string.
        assertEquals("", app.server.user("li.si").get("DID").getAsString());
        assertTrue(app.screen() instanceof HomeNewFragment);
    }

    @Test
    public void unbindingAnotherAdNeedsItsNameAndPassword() {
        open("设备解绑");
        assertEquals("请填写AD", confirm());
        app.type(R.id.et_user_ad, "li.si");
        assertEquals("请填写密码", confirm());
        app.type(R.id.et_user_pwd, "wrong");
        // A wrong password for an existing AD is answered with the same message as an unknown AD.
        assertEquals("AD或密码错误", confirm());
        // The failed attempts leave the other user's device id as it was seeded.
        assertEquals("device-of-another-phone", app.server.user("li.si").get("DID").getAsString());
    }

    @Test
    public void aboutShowsThePageAndCallsTheHelpDesk() {
        open("关于");
        assertTrue(app.screen() instanceof AboutFragment);
        assertEquals(app.activity.getString(R.string.about), ((TextView) app.view(R.id.tv_title)).getText().toString());
        // The help-desk number is not called directly: an ACTION_DIAL intent opens the dialer with
        // it as a tel: URI.
        app.click(R.id.tv_w);
        Intent dial = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + app.activity.getString(R.string.kefuw), dial.getDataString());
    }
}
