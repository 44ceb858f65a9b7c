/*
 * Drives the My page and the settings screen under Robolectric, checking both the views and the
 * values saved through UtilsSP. setUp launches the app and lets the start's own update check
 * finish; openSettings then signs in and walks to SettingFragment. Popups are read from the
 * application's latest PopupWindow and dialogs from ShadowDialog, so each check has to follow the
 * click that opened them. The update tests make the driver's server offer a newer version through
 * offer, and the download test also wires FileDownloader's service by hand and watches its task
 * with a global monitor; draw feeds GestureLockView a finger's touch events point by point.
 */
package com.jalvero.mobileapproval;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalvero.mobileapproval.fragment.LoginFragment;
import com.jalvero.mobileapproval.fragment.MyFragment;
import com.jalvero.mobileapproval.fragment.SettingFragment;
import com.jalvero.mobileapproval.utils.UtilsSP;
import com.jalvero.mobileapproval.view.GestureLockView;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadMonitor;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

/** The My page, its help-desk call and the settings (update check, network line, push, sign-out, gesture lock). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Each test gets a fresh driver with its own activity, controller and server.
     */
    @Rule
    public final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        app.launch();
        // the start's own update check (2.5 s after start) is done before the tests ask for one
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** The content of the popup shown last (PWCustomMiddle, PWPrivatePWD). */
    private static View popup() {
        // Looked up again on each call, so once another popup opens this returns that one.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Confirms the help-desk popup and returns the dialler's number. */
    private String callHelpDesk() {
        // The title confirms that the popup is the help-desk one before its confirm button is
        // pressed.
        assertEquals(app.activity.getString(R.string.pw_call_title), ((TextView) popup().findViewById(R.id.tv_title)).getText().toString());
        popup().findViewById(R.id.tv_call).performClick();
        // Confirming starts a dial intent straight away; the scheme-specific part of its data is
        // the number without tel:.
        Intent dial = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        return dial.getData().getSchemeSpecificPart();
    }

    private void openSettings() {
        // navigation_setting opens MyFragment, and rl_setting opens the settings from there.
        assertTrue(app.signIn("zhang.san", "Passw0rd!"));
        app.click(R.id.navigation_setting);
        app.click(R.id.rl_setting);
        assertTrue(app.screen() instanceof SettingFragment);
    }

    @Test
    public void myPageShowsTheUserAndCallsTheHelpDesk() {
        // The expected number comes from the string resource, so the login screen and the My page
        // must both dial it.
        String number = app.activity.getString(R.string.kefuw);
        // Before sign-in, tv_kefu on the login screen opens the same help-desk popup.
        app.click(R.id.tv_kefu);
        assertEquals(number, callHelpDesk());
        shadowOf(app.activity).clearNextStartedActivities(); // the start's permission request is among them
        assertTrue(app.signIn("zhang.san", "Passw0rd!"));
        app.click(R.id.navigation_setting);
        assertTrue(app.screen() instanceof MyFragment);
        assertEquals("张三", ((TextView) app.view(R.id.tv_name)).getText().toString());
        assertEquals("zhang.san", ((TextView) app.view(R.id.tv_ad)).getText().toString());
        app.click(R.id.rl_kefu);
        // tv_cancle closes the popup without dialling.
        popup().findViewById(R.id.tv_cancle).performClick();
        assertNull(shadowOf(app.activity).getNextStartedActivity());
        app.click(R.id.rl_kefu);
        assertEquals(number, callHelpDesk());
    }

    @Test
    public void settingsShowTheUserAndVersionAndSwitchTheLine() {
        openSettings();
        assertEquals("zhang.san", ((TextView) app.view(R.id.tv_user)).getText().toString());
        assertEquals("当前版本 V1.0", ((TextView) app.view(R.id.tv_version)).getText().toString());
        // The label starts on change_net_lt; one click switches it to change_net_dx and stores
        // NETLINE as true.
        TextView line = app.view(R.id.tv_net_line);
        assertEquals(app.activity.getString(R.string.change_net_lt), line.getText().toString());
        app.click(R.id.rl_net_line);
        assertEquals(app.activity.getString(R.string.change_success), app.toast());
        assertEquals(app.activity.getString(R.string.change_net_dx), line.getText().toString());
        assertTrue(new UtilsSP(app.activity).getBooleanData("NETLINE"));
        // requests go out on the 电信 line and are answered
        app.activity.onBackPressed();
        app.click(R.id.navigation_notifications);
        assertTrue(app.waitFor(() -> app.withText("系统升级通知") != null));
    }

    @Test
    public void pushSwitchTurnsThePushChannelOffAndOn() {
        openSettings();
        CheckBox push = app.view(R.id.cb_push);
        // Push starts checked; open_push is read with a default of true, so an unset key counts as
        // on.
        assertTrue(push.isChecked());
        app.click(R.id.cb_push);
        assertFalse(push.isChecked());
        assertFalse(new UtilsSP(app.activity).getBooleanDataDefaultTrue("open_push"));
        app.click(R.id.cb_push);
        assertTrue(push.isChecked());
        assertTrue(new UtilsSP(app.activity).getBooleanDataDefaultTrue("open_push"));
    }

    @Test
    public void soundAndVibrateSwitchesAreKept() {
        openSettings();
        // Sound is clicked once and vibrate twice, so sound ends off and vibrate ends on again.
        app.click(R.id.cb_sound);
        app.click(R.id.cb_vibrate);
        app.click(R.id.cb_vibrate);
        UtilsSP sp = new UtilsSP(app.activity);
        assertFalse(sp.getBooleanDataDefaultTrue("open_sound"));
        assertTrue(sp.getBooleanDataDefaultTrue("open_vibrate"));
        // Leaving and reopening the screen shows that the checkboxes are restored from the saved
        // values.
        app.activity.onBackPressed();
        app.click(R.id.rl_setting);
        assertFalse(((CheckBox) app.view(R.id.cb_sound)).isChecked());
        assertTrue(((CheckBox) app.view(R.id.cb_vibrate)).isChecked());
    }

    @Test
    public void updateCheckSaysNoNewVersionOrOffersTheDownloadPage() {
        openSettings();
        app.click(R.id.rl_version);
        // With the server's default version data, the check ends with the no-new-version toast.
        assertTrue(app.waitFor(() -> app.activity.getString(R.string.no_new_version).equals(app.toast())));
        offer("http://download.example/approval");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The server's description is split on the | character, which becomes a line break in the
        // dialog.
        assertEquals("修复问题\n提升速度", ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
        // btn_ok closes the dialog and opens a page with ACTION_VIEW; that page is a fixed
        // address, not the offered URL.
        dialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(dialog.isShowing());
        Intent page = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://download.example/", page.getDataString());
    }

    @Test
    public void updateDownloadsTheApkAndDropsAForeignPackage() {
        openSettings();
        // The offered URL points at the driver's local server, so the download really runs.
        offer("http://127.0.0.1:" + app.server.port() + "/files/update.apk");
        // Robolectric starts no service: FileDownloader's download service is made here, as the phone would
        Application application = RuntimeEnvironment.getApplication();
        // The service is built with Robolectric and its binder registered for the component name,
        // so FileDownloader's bind call receives it.
        Class<FileDownloadService.SeparateProcessService> service = FileDownloadService.SeparateProcessService.class;
        shadowOf(application).setComponentNameAndServiceForBindService(new ComponentName(application, service),
                Robolectric.buildService(service).create().get().onBind(new Intent()));
        // A one-element array lets the anonymous monitor hand the finished task back to the test.
        BaseDownloadTask[] over = new BaseDownloadTask[1];
        // Only onTaskOver is used; the other callbacks are there to satisfy the interface.
        FileDownloadMonitor.setGlobalMonitor(new FileDownloadMonitor.IMonitor() {
            public void onRequestStart(int count, boolean serial, FileDownloadListener listener) {
            }

            public void onRequestStart(BaseDownloadTask task) {
            }

            public void onTaskBegin(BaseDownloadTask task) {
            }

            public void onTaskStarted(BaseDownloadTask task) {
            }

            public void onTaskOver(BaseDownloadTask task) {
                over[0] = task;
            }
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // The error toast appears once the downloaded package is rejected.
        assertTrue(app.waitFor(() -> "下载出错！".equals(app.toast())));
        // Released so this monitor does not stay installed after the test.
        FileDownloadMonitor.releaseGlobalMonitor();
        // the download itself went through: the file was fetched whole, then dropped as a foreign package
        assertEquals(FileDownloadStatus.completed, over[0].getStatus());
        // A byte count equal to the served file's length shows that the whole file was fetched.
        assertEquals(new File("stubs/server/files/update.apk").length(), over[0].getSmallFileTotalBytes());
        assertFalse(new File(over[0].getPath()).exists());
        // After the rejection the app falls back to the same download page as the other update
        // test.
        Intent page = shadowOf(app.activity).getNextStartedActivity();
        assertEquals("https://download.example/", page.getDataString());
    }

    /** Makes the server offer version 2 at this address, then asks for the update from the settings. */
    private void offer(String url) {
        // Edits the server's version object in place; version number 2 is what makes the check
        // report an update.
        app.server.data.getAsJsonObject("version").addProperty("VERSIONNUMBER", 2);
        app.server.data.getAsJsonObject("version").addProperty("VERSIONDESCRIBE", "修复问题|提升速度");
        app.server.data.getAsJsonObject("version").addProperty("DOWNURL", url);
        app.click(R.id.rl_version);
        // The check answers asynchronously, so the update dialog is awaited.
        assertTrue(app.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
    }

    @Test
    public void signOutAsksThenShowsTheLoginWithTheName() {
        openSettings();
        app.click(R.id.btn_exit);
        assertEquals(app.activity.getString(R.string.pw_exit_title), ((TextView) popup().findViewById(R.id.tv_title)).getText().toString());
        // Cancelling keeps the user on SettingFragment.
        popup().findViewById(R.id.tv_cancle).performClick();
        app.idle();
        assertTrue(app.screen() instanceof SettingFragment);
        app.click(R.id.btn_exit);
        // Confirming returns to LoginFragment with the name still filled in and the stored sid set
        // to an empty string.
        popup().findViewById(R.id.tv_call).performClick();
        app.idle();
        assertTrue(app.screen() instanceof LoginFragment);
        assertEquals("zhang.san", ((EditText) app.view(R.id.et_name)).getText().toString());
        assertEquals("", new UtilsSP(app.activity).getStringData("sid"));
    }

    @Test
    public void gestureLockIsSetByTwoEqualDrawingsAndWarnsOnADifferentOne() {
        openSettings();
        app.click(R.id.rl_lock_change);
        GestureLockView lock = popup().findViewById(R.id.mGlvSet);
        TextView tip = popup().findViewById(R.id.mTvTip);
        // The first drawing is only remembered; the tip then asks for the gesture again.
        draw(lock, 0, 1, 2, 5);
        assertEquals(app.activity.getString(R.string.lock_prompt2), tip.getText().toString());
        // A second drawing that differs from the first shows the mismatch tip.
        draw(lock, 0, 1, 2, 4);
        assertEquals(app.activity.getString(R.string.pw_prompt_pwd_diff), tip.getText().toString());
        draw(lock, 0, 3, 6, 7);
        draw(lock, 0, 3, 6, 7);
        // Points 0, 3, 6 and 7 are saved as 1478, each index plus one, and SHOWPWD turns on.
        assertEquals("1478", new UtilsSP(app.activity).getStringData("gestrue_pwd_key"));
        assertTrue(new UtilsSP(app.activity).getBooleanData("SHOWPWD"));
    }

    @Test
    public void savedGestureIsAskedWhenTheUserComesBack() {
        openSettings();
        app.click(R.id.rl_lock_change);
        draw(popup().findViewById(R.id.mGlvSet), 0, 3, 6, 7);
        draw(popup().findViewById(R.id.mGlvSet), 0, 3, 6, 7);
        // the home key, then back to the app
        app.activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        // Pausing and resuming, then regaining window focus, is what brings up the check popup.
        app.controller.pause().resume().windowFocusChanged(true);
        app.idle();
        PopupWindow check = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(check.isShowing());
        assertEquals(app.activity.getString(R.string.lock_auth), ((TextView) popup().findViewById(R.id.mTvTitle)).getText().toString());
        // A wrong drawing keeps the popup open and shows the error tip.
        draw(popup().findViewById(R.id.mGlvSet), 0, 1, 2, 5);
        assertEquals(app.activity.getString(R.string.pw_prompt_pwd_error), ((TextView) popup().findViewById(R.id.mTvTip)).getText().toString());
        assertTrue(check.isShowing());
        // Drawing the saved gesture closes the popup.
        draw(popup().findViewById(R.id.mGlvSet), 0, 3, 6, 7);
        assertFalse(check.isShowing());
        // A further focus change does not bring the check back.
        app.controller.windowFocusChanged(true);
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    /** Draws a gesture through these points (0-8, by rows) as a finger does. */
    private void draw(GestureLockView lock, int... points) {
        // The view is treated as a 3 by 3 grid of equal square cells.
        float cell = lock.getWidth() / 3f;
        for (int i = 0; i < points.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // Point p sits at the centre of column p % 3 and row p / 3; in a 300-pixel view, point
            // 5 lands at (250, 150).
            lock.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, cell * (points[i] % 3) + cell / 2, cell * (points[i] / 3) + cell / 2, 0));
        }
        // The lift ends the gesture, and the looper then runs so the view's result reaches the tip
        // and the stored values.
        lock.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        app.idle();
    }
}
