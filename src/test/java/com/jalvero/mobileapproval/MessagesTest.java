/*
 * Covers the messages tab, the help screen, bottom navigation, forced sign-out and usage-time
 * reporting. setUp builds the main activity, hands it to the driver and signs in, so each test
 * starts on the signed-in home screen. Rows are found by their shown text and clicked through
 * their enclosing AdapterView, and the stub server's JSON data is read or edited to arrange and
 * check what the app receives or sends. The controller is kept so a test can drive the activity
 * lifecycle, as the usage-time test does by pausing it.
 */
package com.jalvero.mobileapproval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalvero.mobileapproval.activity.MainActivity;
import com.jalvero.mobileapproval.fragment.HelpFragment;
import com.jalvero.mobileapproval.fragment.HomeNewFragment;
import com.jalvero.mobileapproval.fragment.LoginFragment;
import com.jalvero.mobileapproval.fragment.MessageFragment;
import com.jalvero.mobileapproval.fragment.MyFragment;
import com.jalvero.mobileapproval.fragment.PhoneFragment;
import com.jalvero.mobileapproval.fragment.WebViewFragment;
import com.jalvero.mobileapproval.utils.UtilsSP;
import com.jalvero.stubserver.StubServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The messages tab, help, the bottom navigation, forced sign-out and the usage time. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @Rule
    public final AppDriver app = new AppDriver();
    /**
     * Kept so a test can move the activity through its lifecycle.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The driver needs the activity before it idles or signs in.
        app.activity = controller.get();
        app.idle();
        assertTrue(app.signIn("zhang.san", "Passw0rd!"));
    }

    /** Taps the list row or home tile that shows this text. */
    static void tap(AppDriver app, String text) {
        View row = row(app, text);
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        app.idle();
    }

    /** The row of a list (or tile of a grid) that shows this text. */
    static View row(AppDriver app, String text) {
        // Climbs from the matching text view to the child that sits directly in the AdapterView;
        // throws if the text is not shown.
        View row = app.withText(text);
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** The text of this view in the row of this message, or null while it is hidden. */
    private String shown(String title, int id) {
        View view = row(app, title).findViewById(id);
        // Anything not VISIBLE, whether GONE or INVISIBLE, counts as hidden and gives null.
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
    }

    private View badge() {
        return app.activity.findViewById(R.id.navigation).findViewById(R.id.tv_msg_count);
    }

    @Test
    public void messagesTabListsTheMessagesAndOpensThemAsRead() {
        // The badge appears once the unread count arrives after sign-in.
        assertTrue(app.waitFor(() -> badge().getVisibility() == View.VISIBLE));
        app.click(R.id.navigation_notifications);
        assertTrue(app.screen() instanceof MessageFragment);
        assertTrue(app.waitFor(() -> app.withText("移动审批使用帮助") != null));
        assertEquals("12月6日晚审批系统停机维护", shown("系统升级通知", R.id.tv_content));
        assertEquals("2026-12-03", shown("系统升级通知", R.id.tv_time));
        // An unread message shows the red dot and a read one does not.
        assertNotNull(shown("系统升级通知", R.id.tv_msg_show_red));
        assertNull(shown("移动审批使用帮助", R.id.tv_msg_show_red));
        ImageView icon = row(app, "系统升级通知").findViewById(R.id.icon);
        assertTrue(app.waitFor(() -> icon.getDrawable() != null));

        tap(app, "系统升级通知");
        assertTrue(app.screen() instanceof WebViewFragment);
        WebView page = app.view(R.id.webview);
        assertEquals("http://news.example/notice/2026-12-upgrade", shadowOf(page).getLastLoadedUrl());
        // Another unread message remains, so opening this one keeps the badge.
        assertEquals(View.VISIBLE, badge().getVisibility());
        app.activity.onBackPressed();
        app.idle();
        // The dot goes only after returning, when the list reloads.
        assertTrue(app.waitFor(() -> shown("系统升级通知", R.id.tv_msg_show_red) == null));

        tap(app, "年度考勤核对");
        page = app.view(R.id.webview);
        // This message has no link, so its content is loaded into the page as inline data.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("请于11月30日前在HR系统核对全年考勤记录"));
        // With both messages read, no unread remain and the badge hides.
        assertEquals(View.GONE, badge().getVisibility());
    }

    @Test
    public void pullToRefreshReloadsTheListAndStops() {
        app.click(R.id.navigation_notifications);
        assertTrue(app.waitFor(() -> app.withText("系统升级通知") != null));
        // A deep copy with a new id and title, so the original entry stays unchanged.
        JsonObject message = app.server.data.getAsJsonArray("messages").get(0).getAsJsonObject().deepCopy();
        message.addProperty("id", "M20261210");
        message.addProperty("title", "元旦放假安排");
        app.server.data.getAsJsonArray("messages").add(message);
        // a pull turns the spinner on and calls the screen's onRefresh
        SwipeRefreshLayout swipe = app.view(R.id.swipe_container);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) app.screen()).onRefresh();
        assertTrue(app.waitFor(() -> app.withText("元旦放假安排") != null));
        // The spinner must stop once the reload is done.
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void helpListsTheMessagesWithABackButton() {
        app.click(R.id.navigation_setting);
        app.click(R.id.rl_help);
        assertTrue(app.screen() instanceof HelpFragment);
        // Help is a sub-screen, so the bottom navigation is hidden until back returns to the
        // settings tab.
        assertEquals(View.GONE, app.view(R.id.navigation).getVisibility());
        assertEquals(app.activity.getString(R.string.home_tab_message), ((TextView) app.view(R.id.tv_title)).getText().toString());
        assertTrue(app.waitFor(() -> app.withText("年度考勤核对") != null));
        app.click(R.id.tv_back);
        assertTrue(app.screen() instanceof MyFragment);
        assertEquals(View.VISIBLE, app.view(R.id.navigation).getVisibility());
    }

    @Test
    public void bottomNavigationSwitchesTabsAndBackTwiceLeaves() {
        app.click(R.id.navigation_notifications);
        assertTrue(app.screen() instanceof MessageFragment);
        app.click(R.id.navigation_phone);
        assertTrue(app.screen() instanceof PhoneFragment);
        app.click(R.id.navigation_setting);
        assertTrue(app.screen() instanceof MyFragment);
        app.click(R.id.navigation_home);
        assertTrue(app.screen() instanceof HomeNewFragment);
        app.activity.onBackPressed();
        // The first back on home only warns with a toast; the second finishes the activity.
        assertEquals(app.activity.getString(R.string.string_exit), app.toast());
        assertFalse(app.activity.isFinishing());
        app.activity.onBackPressed();
        assertTrue(app.activity.isFinishing());
    }

    @Test
    public void anExpiredSessionSignsOutToTheLogin() throws Exception {
        // the server restarts and so forgets every session
        StubServer restarted = StubServer.start();
        // The static port is pointed at the new server, where the current sid is unknown.
        MainActivity.PORT10 = ":" + restarted.port() + "/";
        try {
            app.click(R.id.navigation_notifications);
            assertTrue(app.waitFor(() -> app.screen() instanceof LoginFragment));
            assertEquals("登录已过期，请重新登录", app.toast());
            assertEquals("", new UtilsSP(app.activity).getStringData("sid"));
            // The sign-out clears the sid but keeps the saved password in the login form.
            assertEquals("Passw0rd!", ((EditText) app.view(R.id.et_password)).getText().toString());
        } finally {
            restarted.stop();
        }
    }

    @Test
    public void leavingTheAppSendsTheUsageTime() {
        // Pausing is what sends the usage record.
        controller.pause();
        assertTrue(app.waitFor(() -> app.server.user("zhang.san").has("durations")));
        JsonObject use = app.server.user("zhang.san").getAsJsonArray("durations").get(0).getAsJsonObject();
        UtilsSP sp = new UtilsSP(app.activity);
        // The sent start and end times must match those saved in preferences.
        assertEquals(sp.getStringData("open_app_time"), use.get("startTime").getAsString());
        assertEquals(sp.getStringData("close_app_time"), use.get("endTime").getAsString());
    }
}
