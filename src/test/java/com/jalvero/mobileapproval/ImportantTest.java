/*
 * Drives the important-matter screens under Robolectric against a stub server. Each test signs in
 * through open(), starts ImportantActivity from the intent the home tile fires, then steps through
 * tabs, group lists, task details, comments, urges, favourites and calls. The server's "important"
 * JSON section, held in data, is edited in place to change what the next reload returns, and it is
 * read back to check what the app sent. Helpers find views by their shown text inside the top
 * fragment, climb to the enclosing row, cell or clickable view, and tap it as a user would. Every
 * tap and tab switch then idles the driver so queued work runs before the next assertion.
 */
package com.jalvero.mobileapproval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.jalvero.mobileapproval.activity.ImportantActivity;
import com.jalvero.mobileapproval.activity.MainActivity;
import com.jalvero.mobileapproval.fragment.HomeNewFragment;
import com.jalvero.mobileapproval.fragment.LoginFragment;
import com.jalvero.mobileapproval.fragment.important.ImportantHomeFragment;
import com.jalvero.mobileapproval.utils.UtilsSP;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.InetSocketAddress;

/** The important-matter screens (ImportantActivity, reached by the home tile 重要事项) against the server. */
@RunWith(RobolectricTestRunner.class)
public class ImportantTest {

    /**
     * Supplies the stub server, the main activity and the waiting helpers that every test here
     * uses.
     */
    @Rule
    public final AppDriver app = new AppDriver();
    /**
     * Set only by open(), so every view helper must run after open() or openFollowed(); until then
     * it is null.
     */
    private ImportantActivity imp;
    /**
     * Edits made here appear in the app's next request, and the app's writes (notes, urges,
     * favourites) land here, so tests both arrange and verify through this object.
     */
    private JsonObject data;

    @Before
    public void setUp() throws Exception {
        // The server must be up before its data can be read on the next line.
        app.launch();
        data = app.server.data.getAsJsonObject("important");
    }

    @Test
    public void groupTabsShowGroupsTheBadgeAndRefresh() {
        open();
        assertEquals("部门", ((TextView) view(R.id.tv_title)).getText().toString());
        assertNotNull(find("生产部"));
        assertNotNull(find("财务部"));
        // Group icons load after the grid is drawn, so the test polls until the cell's image is
        // set instead of checking at once.
        assertTrue(app.waitFor(() -> ((ImageView) cell("研发部").findViewById(R.id.iv_icon)).getDrawable() != null));
        TextView badge = imp.findViewById(R.id.navigation).findViewById(R.id.tv_msg_count);
        assertTrue(badge.isShown());
        // With the starting data exactly one followed task is unread; the refresh below makes a
        // second one unread and expects 2.
        assertEquals("1", badge.getText().toString());

        // The business tab lists only business groups, which is why the department group is gone
        // after the switch.
        tab(R.id.navigation_yewu);
        assertTrue(app.waitFor(() -> find("新产品上市") != null));
        assertEquals("业务", ((TextView) view(R.id.tv_title)).getText().toString());
        assertNull(find("研发部"));

        JsonObject group = new JsonObject();
        group.addProperty("id", "g6");
        group.addProperty("type", "BS");
        group.addProperty("showName", "智能制造");
        group.addProperty("showImg", "files/important_business.png");
        data.getAsJsonArray("groups").add(group);
        // Marks the second followed task unread and adds a business group; the refresh that
        // follows must pick up both the new cell and the badge rising from 1 to 2.
        data.getAsJsonObject("followed").getAsJsonArray("zhang.san").get(1).getAsJsonObject().addProperty("lRead", "0");
        ((SwipeRefreshLayout.OnRefreshListener) top()).onRefresh();
        assertTrue(app.waitFor(() -> find("智能制造") != null));
        assertEquals("2", badge.getText().toString());
    }

    @Test
    public void groupTasksComeInSectionsThatFold() {
        open();
        tap(find("研发部"));
        assertTrue(app.waitFor(() -> find("陈总") != null));
        assertEquals("研发部", ((TextView) view(R.id.tv_title)).getText().toString());
        // sections sorted by name, descending: 陈总 first and open, 王总 closed
        View meeting = row("三月经营分析会决议落实");
        assertNotNull(meeting);
        // A row in the open section shows its task_close view and hides its rank.
        assertEquals(View.VISIBLE, meeting.findViewById(R.id.task_close).getVisibility());
        assertEquals(View.GONE, meeting.findViewById(R.id.taskRank).getVisibility());
        // find() skips hidden subtrees, so a row in the closed section is not found at all.
        assertNull(find("新一代审批平台上线"));

        // Tapping a section header toggles it; opening the second section makes its rows reachable
        // for the checks below.
        tap(find("王总"));
        View task = row("新一代审批平台上线");
        assertEquals("正常中", text(task, R.id.task_status));
        assertEquals("60", text(task, R.id.task_process));
        assertEquals("RW-2026-001", text(task, R.id.taskTitle));
        assertEquals("负责人：张三,李四", text(task, R.id.taskManager));
        assertEquals("A", text(task, R.id.taskRank));
        assertEquals("延期中", text(row("数据中心迁移"), R.id.task_status));
        // the ring's track (its first arc) is drawn in the colour jalvero_dashboard_gray
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        task.findViewById(R.id.roundView).draw(canvas);
        // The shader keeps its colours in a private long array, so reflection reads it; entry 0 is
        // the first colour of the track arc.
        long[] track = ReflectionHelpers.getField(shadowOf(canvas).getDrawnArc(0).paint.getShader(), "mColorLongs");
        assertEquals(imp.getResources().getColor(R.color.jalvero_dashboard_gray), Color.toArgb(track[0]));
        // Tapping the open header again folds it, hiding its task.
        tap(find("陈总"));
        assertNull(find("三月经营分析会决议落实"));

        // Back returns from the task list to the group grid, so another group can be opened.
        imp.onBackPressed();
        tap(find("财务部"));
        // The finance group has no tasks, so the empty-state block and its no-data text must
        // appear.
        assertTrue(app.waitFor(() -> view(R.id.ll_null).isShown()));
        assertEquals(app.activity.getString(R.string.no_data), ((TextView) view(R.id.tv_nodata)).getText().toString());
    }

    @Test
    public void followedAndFavouriteTabs() {
        open();
        tab(R.id.navigation_guanzhu);
        assertTrue(app.waitFor(() -> find("新一代审批平台上线") != null));
        assertEquals("关注", ((TextView) view(R.id.tv_title)).getText().toString());
        // A task that is already read is drawn in the read-grey colour.
        assertEquals(imp.getResources().getColor(R.color.jalvero_gray_read),
                ((TextView) find("新一代审批平台上线")).getCurrentTextColor());
        assertNotNull(find("陈总"));

        tab(R.id.navigation_shoucang);
        assertTrue(app.waitFor(() -> find("数据中心迁移") != null));
        assertEquals("收藏", ((TextView) view(R.id.tv_title)).getText().toString());
        assertNull(find("新品发布会筹备"));
        // The favourite list was read when the tab opened; switching to another tab and back
        // forces a reload that must now include task t5.
        data.getAsJsonObject("favourites").getAsJsonArray("zhang.san").add("t5");
        tab(R.id.navigation_bumen);
        tab(R.id.navigation_shoucang);
        assertTrue(app.waitFor(() -> find("新品发布会筹备") != null));
    }

    @Test
    public void openingAFollowedTaskReadsIt() {
        // two unread followed tasks: t1 from the boss, t3 from the leader
        data.getAsJsonObject("followed").getAsJsonArray("zhang.san").get(1).getAsJsonObject().addProperty("lRead", "0");
        // Opening the detail is what marks the task read on the server.
        openFollowed("新一代审批平台上线");
        imp.onBackPressed();
        // Waits for the list's reload after returning, so the colour is checked on fresh data.
        settle();
        // After being read the title changes from grey to the normal title colour.
        assertEquals(imp.getResources().getColor(R.color.jalvero_title_color),
                ((TextView) find("新一代审批平台上线")).getCurrentTextColor());
        // The badge lives on the group screen; a refresh there recounts unread followed tasks,
        // falling from 2 to 1.
        tab(R.id.navigation_bumen);
        ((SwipeRefreshLayout.OnRefreshListener) top()).onRefresh();
        TextView badge = imp.findViewById(R.id.navigation).findViewById(R.id.tv_msg_count);
        assertTrue(app.waitFor(() -> "1".equals(badge.getText().toString())));
    }

    @Test
    public void detailShowsTheHeaderByCategoryAndTheHistory() {
        openFollowed("新一代审批平台上线");
        assertEquals(imp.getString(R.string.important_detail), ((TextView) view(R.id.tv_title)).getText().toString());
        assertEquals("RW-2026-001", ((TextView) view(R.id.taskTitle)).getText().toString());
        // For an ordinary task the header shows its fields by category in the first, third and
        // fifth slots.
        assertEquals("王总", ((TextView) view(R.id.firstContent)).getText().toString());
        assertEquals("赵六", ((TextView) view(R.id.thirdContent)).getText().toString());
        assertEquals("研发一组", ((TextView) view(R.id.fifthContent)).getText().toString());
        // The meeting description is hidden for a task that is not a meeting.
        assertFalse(view(R.id.rv_meetingDesc).isShown());
        // The server's notes are separated by <br> and the row shows them as line breaks.
        View row = find("完成需求评审\n启动开发");
        assertNotNull(find("完成接口联调"));
        tap(row);
        // Tapping a progress row opens a popup holding the row's full text.
        PopupWindow popup = shadowOf(imp.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals("完成需求评审\n启动开发",
                ((TextView) popup.getContentView().findViewById(R.id.processContent)).getText().toString());
        popup.dismiss();

        imp.onBackPressed();
        settle();
        // Returns to the followed list and opens the meeting task through its section header.
        tap(find("陈总"));
        tap(find("三月经营分析会决议落实"));
        assertTrue(app.waitFor(() -> find("决议八项已完成八项") != null));
        // A meeting task shows the meeting description and end note, and hides the urge button and
        // the message header.
        assertEquals("三月经营分析会决议落实", ((TextView) view(R.id.meetingDesc)).getText().toString());
        assertEquals("月度经营分析会", ((TextView) view(R.id.fifthContent)).getText().toString());
        assertEquals("决议已全部落实", ((TextView) view(R.id.endNote)).getText().toString());
        assertFalse(view(R.id.tv_urge).isShown());
        assertFalse(view(R.id.lv_msg_head).isShown());
    }

    @Test
    public void pullingTheDetailDownReloadsIt() {
        openFollowed("新一代审批平台上线");
        // Changes p1's notes on the server so the pull must fetch them again; <br> should come
        // back as a line break.
        progress("p1").addProperty("notes", "王总:抓紧进度<br>李四:已安排");
        app.pull(view(R.id.swipe_container));
        assertTrue(app.waitFor(() -> find("王总:抓紧进度\n李四:已安排") != null));
        // Lets the reload finish before the test ends.
        settle();
    }

    @Test
    public void commentOnARowAndOnTheTask() {
        openFollowed("新一代审批平台上线");
        View row = processRow("完成需求评审\n启动开发");
        // Only the first comment icon of this row is shown, and the second row shows none.
        assertFalse(row.findViewById(R.id.iv_comment_2).isShown());
        assertFalse(processRow("完成接口联调").findViewById(R.id.iv_comment).isShown());
        tap(row.findViewById(R.id.iv_comment));
        comment("请本周内完成");
        assertTrue(app.waitFor(() -> imp.getString(R.string.note_success).equals(app.toast())));
        // The server stores the new note after the existing ones, joined by <br> and prefixed with
        // the commenter's display name.
        assertEquals("王总:抓紧进度<br>张三:请本周内完成", progress("p1").get("notes").getAsString());
        assertTrue(app.waitFor(() -> find("王总:抓紧进度\n张三:请本周内完成") != null));
        // The comment bar closes once the note is accepted.
        assertFalse(view(R.id.ll_comment).isShown());

        imp.onBackPressed();
        // The business task t5 has no progress rows, so its comment goes through the task-level
        // annotate button instead.
        tab(R.id.navigation_yewu);
        assertTrue(app.waitFor(() -> find("新产品上市") != null));
        tap(find("新产品上市"));
        assertTrue(app.waitFor(() -> find("新品发布会筹备") != null));
        tap(find("新品发布会筹备"));
        assertTrue(app.waitFor(() -> view(R.id.tv_annotate_click).isShown()));
        tap(view(R.id.tv_annotate_click));
        comment("下周确定场地");
        assertTrue(app.waitFor(() -> find("张三:下周确定场地") != null));
        assertEquals("张三:下周确定场地", progress("p5").get("notes").getAsString());
        // A task-level note is stored as a progress entry tied to the task through tid.
        assertEquals("t5", progress("p5").get("tid").getAsString());
    }

    @Test
    public void urgeSendsEitherChoiceAndCancelCloses() {
        openFollowed("新一代审批平台上线");
        JsonArray urges = data.getAsJsonArray("urges");
        // Index 0 pairs the "all" choice with type A, index 1 pairs the operator choice with type
        // O.
        String[] sent = {"A", "O"};
        int[] choices = {R.id.tv_all, R.id.tv_oper};
        for (int i = 0; i < 2; i++) {
            tap(view(R.id.tv_urge));
            PopupWindow sheet = shadowOf(imp.getApplication()).getLatestPopupWindow();
            sheet.getContentView().findViewById(choices[i]).performClick();
            // Picking a choice closes the sheet before the request is sent.
            assertFalse(sheet.isShowing());
            // Copied into a final local so the lambda can capture it; after pass i exactly i+1
            // urges must be stored.
            int count = i + 1;
            assertTrue(app.waitFor(() -> urges.size() == count && "催办成功".equals(app.toast())));
            assertEquals(sent[i], urges.get(i).getAsJsonObject().get("type").getAsString());
            assertEquals("t1", urges.get(i).getAsJsonObject().get("tid").getAsString());
        }
        tap(view(R.id.tv_urge));
        PopupWindow sheet = shadowOf(imp.getApplication()).getLatestPopupWindow();
        assertTrue(sheet.isShowing());
        sheet.getContentView().findViewById(R.id.tv_cancle).performClick();
        assertFalse(sheet.isShowing());
        // A wait whose condition never holds just lets 500 ms pass, giving any stray request time
        // to arrive before the count is checked.
        app.waitFor(() -> false, 500);
        assertEquals(2, urges.size());
    }

    @Test
    public void favouriteAndUnfavourite() {
        openFollowed("新一代审批平台上线");
        ImageView icon = view(R.id.img_favor);
        JsonArray favourites = data.getAsJsonObject("favourites").getAsJsonArray("zhang.san");
        // The task starts unfavoured, shown by ic_1favor_sel.
        assertEquals(R.drawable.ic_1favor_sel, shadowOf(icon.getDrawable()).getCreatedFromResId());
        view(R.id.rl_favor).performClick();
        // The icon does not change on the click itself, only once the server answers.
        assertEquals(R.drawable.ic_1favor_sel, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertTrue(app.waitFor(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.ic_bfavor));
        // The raw JSON text is searched because the array holds plain id strings.
        assertTrue(favourites.toString().contains("\"t1\""));

        imp.onBackPressed();
        tab(R.id.navigation_shoucang);
        assertTrue(app.waitFor(() -> find("新一代审批平台上线") != null));
        tap(find("新一代审批平台上线"));
        assertTrue(app.waitFor(() -> find("完成接口联调") != null));
        ImageView again = view(R.id.img_favor);
        assertEquals(R.drawable.ic_bfavor, shadowOf(again.getDrawable()).getCreatedFromResId());
        view(R.id.rl_favor).performClick();
        assertTrue(app.waitFor(() -> shadowOf(again.getDrawable()).getCreatedFromResId() == R.drawable.ic_1favor_sel));
        assertFalse(favourites.toString().contains("\"t1\""));
        imp.onBackPressed();
        // Going back reloads the favourite list, which must drop t1 and keep the other favourite.
        assertTrue(app.waitFor(() -> find("新一代审批平台上线") == null && find("数据中心迁移") != null));
    }

    @Test
    public void callAManager() {
        openFollowed("新一代审批平台上线");
        tap(find("李四"));
        // A manager without a phone number only gets a toast.
        assertEquals(imp.getString(R.string.hava_no_phone), app.toast());
        tap(find("张三"));
        PopupWindow confirm = shadowOf(imp.getApplication()).getLatestPopupWindow();
        assertTrue(confirm.isShowing());
        assertEquals("拨打张三的电话", ((TextView) confirm.getContentView().findViewById(R.id.tv_title)).getText().toString());
        // Confirming the call starts a dial intent rather than calling directly.
        confirm.getContentView().findViewById(R.id.tv_call).performClick();
        Intent dial = shadowOf(imp).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800138000", dial.getDataString());
    }

    @Test
    public void backOnATabPageClosesAndHomeIsThere() {
        open();
        tap(find("研发部"));
        assertTrue(app.waitFor(() -> find("陈总") != null));
        // The bottom navigation is hidden on a group's task page.
        assertFalse(imp.findViewById(R.id.navigation).isShown());
        imp.onBackPressed();
        // Back pops to the tab home, where the navigation returns; a second back finishes the
        // activity and leaves the main app's home screen.
        assertTrue(top() instanceof ImportantHomeFragment);
        assertTrue(imp.findViewById(R.id.navigation).isShown());
        assertFalse(imp.isFinishing());
        imp.onBackPressed();
        assertTrue(imp.isFinishing());
        assertTrue(app.screen() instanceof HomeNewFragment);
        assertNotNull(app.withText("重要事项"));
    }

    /** BaseProtocol: 111111 only toasts; a 000000 reply that does not parse logs the user out. */
    @Test
    public void baseProtocolEnvelope() {
        openFollowed("新一代审批平台上线");
        tap(processRow("完成需求评审\n启动开发").findViewById(R.id.iv_comment));
        // An empty note is rejected by the server with the code that only toasts, so the session
        // must survive.
        comment("");
        assertTrue(app.waitFor(() -> "批注内容不能为空".equals(app.toast())));
        assertFalse(app.screen() instanceof LoginFragment);
        assertFalse(new UtilsSP(imp).getStringData("sid").isEmpty());

        settle();
        // Replacing p1's id with an object makes the next reply fail to parse, which must sign the
        // user out and clear the sid.
        progress("p1").add("id", new JsonObject());
        ((SwipeRefreshLayout.OnRefreshListener) top()).onRefresh();
        assertTrue(app.waitFor(() -> app.screen() instanceof LoginFragment));
        assertTrue(new UtilsSP(imp).getStringData("sid").isEmpty());
    }

    /**
     * BaseEMTProtocol: the groups' parser keeps a failed read to itself (a reply whose resultList is
     * not encrypted leaves an empty grid, the user stays signed in); 000002 logs out.
     */
    @Test
    public void emtProtocolEnvelope() throws Exception {
        // Port 0 lets the system pick a free loopback port for a server that sends one fixed
        // reply.
        HttpServer plain = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        plain.createContext("/", exchange -> {
            // The success code with a plain-text resultList means the groups' decryption step
            // fails.
            byte[] body = "{\"rtnCode\":\"000000\",\"rtnMsg\":\"\",\"resultList\":\"not encrypted\"}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        plain.start();
        open();
        // The URL is a static field, so it is restored in finally; otherwise later tests would hit
        // the stopped server.
        String groups = MainActivity.EMTTASKGroupList;
        try {
            MainActivity.EMTTASKGroupList = "http://127.0.0.1:" + plain.getAddress().getPort() + "/Route/EMTTASKGroupList?";
            tab(R.id.navigation_yewu);
            settle();
        } finally {
            MainActivity.EMTTASKGroupList = groups;
            plain.stop(0);
        }
        // The failed read leaves the business grid empty without signing out.
        assertNull(find("新产品上市"));
        assertFalse(app.screen() instanceof LoginFragment);
        assertFalse(new UtilsSP(imp).getStringData("sid").isEmpty());

        // A sid the server does not know makes the next refresh come back with the sign-out code.
        new UtilsSP(imp).setStringData("sid", "expired");
        ((SwipeRefreshLayout.OnRefreshListener) top()).onRefresh();
        assertTrue(app.waitFor(() -> app.screen() instanceof LoginFragment));
        assertTrue(new UtilsSP(imp).getStringData("sid").isEmpty());
    }

    // ---- helpers ----

    /** Signs in, taps the home tile 重要事项 and starts the activity it asks for; the department tab is loaded. */
    private void open() {
        // Fails the test at once if the sign-in does not succeed.
        assertTrue(app.signIn("zhang.san", "Passw0rd!"));
        assertTrue(app.waitFor(() -> app.withText("重要事项") != null));
        tap(app.withText("重要事项"));
        // Robolectric only records the start request, so the activity is built from that intent by
        // hand.
        Intent intent = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(ImportantActivity.class.getName(), intent.getComponent().getClassName());
        imp = Robolectric.buildActivity(ImportantActivity.class, intent).setup().get();
        // open() returns only once the department grid has loaded.
        assertTrue(app.waitFor(() -> find("研发部") != null));
    }

    /** Opens the detail of a task through the followed tab. */
    private void openFollowed(String task) {
        open();
        tab(R.id.navigation_guanzhu);
        assertTrue(app.waitFor(() -> find(task) != null));
        tap(find(task));
        // Waits for either an ordinary task's progress row or a meeting task's resolution row,
        // whichever kind was opened.
        assertTrue(app.waitFor(() -> find("完成接口联调") != null || find("决议八项已完成八项") != null));
    }

    /** Waits until the screen's reload is done. */
    private void settle() {
        // The swipe spinner doubles as the reload flag: it stays on until the screen's request
        // finishes.
        assertTrue(app.waitFor(() -> !((SwipeRefreshLayout) view(R.id.swipe_container)).isRefreshing()));
    }

    /**
     * Clicks a bottom-navigation item and idles so the new tab's screen is in place.
     */
    private void tab(int id) {
        imp.findViewById(id).performClick();
        app.idle();
    }

    private void comment(String text) {
        EditText edit = view(R.id.et_comment);
        // The comment bar must already be open, so callers tap a comment icon first.
        assertTrue(view(R.id.ll_comment).isShown());
        edit.setText(text);
        // The Done action on the keyboard is what sends the note.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        app.idle();
    }

    /**
     * Scans the live progress array for the row whose id is this string. A row whose id is not
     * that exact string primitive never matches, and no match gives null.
     */
    private JsonObject progress(String id) {
        for (int i = 0; i < data.getAsJsonArray("progress").size(); i++) {
            JsonObject row = data.getAsJsonArray("progress").get(i).getAsJsonObject();
            if (new JsonPrimitive(id).equals(row.get("id"))) {
                return row;
            }
        }
        return null;
    }

    private Fragment top() {
        // Index 0 of the activity's listFragment is taken to be the screen now on top.
        return imp.listFragment.get(0);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        // The cast is unchecked, so asking for the wrong view type fails with a ClassCastException
        // at the caller.
        return (T) top().getView().findViewById(id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The shown view of the top screen whose text is this, or null. */
    private View find(String text) {
        return find(top().getView(), text);
    }

    /**
     * Depth-first over shown views only, matching the whole text exactly and returning the first
     * match in child order.
     */
    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The task row (item_task_list) that shows this text. */
    private View row(String text) {
        View v = find(text);
        // Climbs to the taskItem ancestor; null if the text is not shown or no such ancestor
        // exists.
        while (v != null && v.getId() != R.id.taskItem) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** The progress row (item_process) that shows this text. */
    private View processRow(String text) {
        View v = find(text);
        // Climbs until the subtree holds a comment icon, which marks a progress row; the text must
        // be shown or this throws.
        while (v.findViewById(R.id.iv_comment) == null) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** The grid cell that shows this text. */
    private View cell(String text) {
        View v = find(text);
        // Climbs to the child that sits directly in the grid's AdapterView.
        while (!(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Taps as a finger does: the nearest view that takes clicks, or the list row the view sits in. */
    private void tap(View view) {
        // Climbs from the view to the root. The first ancestor with a click listener is clicked,
        // or, for a list item, its AdapterView gets an item click at that position. If neither is
        // found nothing is tapped, but the driver still idles.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.hasOnClickListeners()) {
                v.performClick();
                break;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                break;
            }
        }
        app.idle();
    }
}
