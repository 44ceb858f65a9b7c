/*
 * End-to-end tests of the BPM and HR approval lists reached from the home tiles, run against the
 * replacement server. Each test first changes the server's JSON data, adding copies to get past a
 * 50-row page or editing single items, and then opens a tile. The helpers find the shown pager
 * page, its ListView and rows built by the adapter, and they act as a user does: taps, horizontal
 * swipes, pulls to refresh, and the confirm popup found among the window manager's views. Results
 * are checked on screen and in each server item's "box" field, which approving moves from the
 * to-do box to the history box.
 */
package com.jalvero.mobileapproval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalvero.mobileapproval.activity.MainActivity;
import com.jalvero.mobileapproval.fragment.HRProcessFragment;
import com.jalvero.mobileapproval.fragment.WebViewFragment;
import com.jalvero.mobileapproval.utils.UtilsSP;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** BPM and HR approvals from the home tiles, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class ApprovalTest {

    /**
     * The rule gives each test fresh server data, so the copies and edits below last only for that
     * test.
     */
    @Rule
    public final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        app.launch();
        assertTrue(app.signIn("zhang.san", "Passw0rd!"));
    }

    @Test
    public void bpmWorkbenchListsOpensSearchesAndPages() {
        // The 52 copies share T10011's box, which the done tab shows later: 50 rows on its first
        // page and 55 once the next page loads.
        copies("bpm", "id", "T10011", 52);
        openTile("BPM审批");
        // The to-do tab shows 4 rows while its label says 3; the tab numbers come from the
        // server's unread count, not from the rows.
        assertTrue(app.waitFor(() -> rows() == 4));
        assertEquals(Arrays.asList("待办 3", "已办", "通知 1", "通知历史"), tabs());
        // sorted by ext6, descending; the server sends them newest first
        assertEquals(Arrays.asList("合同评审-年度物流服务", "差旅报销-上海出差", "采购申请-办公电脑", "系统权限申请-ERP"), titles());
        TextView title = row(0).findViewById(R.id.tv_title);
        // The first row's title uses the unread green colour.
        assertEquals(app.activity.getResources().getColor(R.color.jalvero_item_unread_green), title.getCurrentTextColor());
        assertEquals("审批节点：总经理审批", text(row(0), R.id.tv_node));
        assertEquals("2026-12-12 11:20", text(row(0), R.id.tv_time));

        // A row whose ext6 is "0" answers with a toast instead of opening the detail page.
        row(3).findViewById(R.id.rl_right).performClick(); // ext6 "0"
        assertEquals(app.activity.getString(R.string.no_open_deatil), app.toast());
        assertFalse(app.screen() instanceof WebViewFragment);

        row(0).findViewById(R.id.rl_right).performClick();
        app.idle();
        assertTrue(app.screen() instanceof WebViewFragment);
        assertEquals("合同流程", text(app.screen().getView(), R.id.tv_title));
        // The detail URL carries the session id saved under "sid", the row's task and process
        // instance ids, and openState=1.
        assertEquals("http://127.0.0.1:18080/r/w?sid=" + new UtilsSP(app.activity).getStringData("sid")
                        + "&cmd=CLIENT_BPM_FORM_MAIN_PAGE_OPEN&taskInstId=T10023&openState=1&processInstId=P50023",
                shadowOf((WebView) app.view(R.id.webview)).getLastLoadedUrl());
        // Moving the item to the history box on the server is what makes the reload after going
        // back drop one row, from 4 to 3.
        item("bpm", "id", "T10023").addProperty("box", "HisList"); // approved on the detail page
        app.click(R.id.tv_back);
        assertTrue(app.waitFor(() -> rows() == 3));

        ((SearchView) page().findViewById(R.id.searchview)).setQuery("报销", true);
        // Submitting the query asks the server again and keeps only the matching row.
        assertTrue(app.waitFor(() -> rows() == 1));
        assertEquals(Arrays.asList("差旅报销-上海出差"), titles());
        pull();
        // A pull drops the search filter and loads all 3 to-dos again.
        assertTrue(app.waitFor(() -> rows() == 3));

        tapTab(1);
        assertTrue(app.waitFor(() -> rows() == 50));
        // Scrolling to the last row of the first 50 loads the next page: 52 copies, the two done
        // items and the one approved above make 55.
        list().smoothScrollToPosition(49);
        assertTrue(app.waitFor(() -> rows() == 55)); // with the one approved above
        // getCount includes the footer, so it is one more than rows().
        assertEquals(56, list().getCount()); // and the "no more data" footer
        tapTab(0);
        // Leaving the tab and selecting it again reloads from page one, so the 55 loaded rows fall
        // back to 50.
        tapTab(1); // shown again: from its first page
        assertTrue(app.waitFor(() -> rows() == 50));
    }

    @Test
    public void hrSummaryOpensListsAndApprovesAllOfAType() {
        // TK7003 plus 51 copies makes 52 items of that type, which is the count shown on its
        // summary row.
        copies("hr", "ID", "TK7003", 51);
        // TK7002 is the second overtime row; without a title it must still open its detail page.
        item("hr", "ID", "TK7002").remove("TASKTITLE");
        openTile("HR审批");
        assertTrue(app.waitFor(() -> rows() == 3));
        assertEquals(Arrays.asList("加班申请", "请假申请", "离职申请"), titles());
        // Each summary row shows how many to-dos its type has: 2 overtime, 52 leave.
        assertEquals("2", text(row(0), R.id.tv_num));
        assertEquals("52", text(row(1), R.id.tv_num));
        assertEquals(R.drawable.icon_overtime,
                shadowOf(((ImageView) row(0).findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());

        tapRow(0);
        // Opening a type lists only its to-dos, here the 2 overtime items, under the type name
        // with "待办" appended.
        assertTrue(app.waitFor(() -> rows() == 2));
        assertEquals("加班申请待办", text(app.screen().getView(), R.id.tv_title));
        tapRow(1); // the row without a title opens its page
        assertTrue(app.screen() instanceof WebViewFragment);
        app.click(R.id.tv_back);
        assertTrue(app.waitFor(() -> !(app.screen() instanceof WebViewFragment)));
        app.click(R.id.tv_back);
        // tv_right switches to the history list, which is also an HRProcessFragment, titled with
        // ehr_title_history.
        app.click(R.id.tv_right);
        assertTrue(app.waitFor(() -> app.screen() instanceof HRProcessFragment && rows() == 2));
        assertEquals(app.activity.getString(R.string.ehr_title_history), text(app.screen().getView(), R.id.tv_title));
        app.click(R.id.tv_back);
        assertTrue(app.waitFor(() -> rows() == 3));

        // One-click approval is refused for the 52-item type with a toast and no popup, while the
        // 2-item type below asks for confirmation.
        swipeMenu(1); // 52 to approve
        assertEquals(app.activity.getString(R.string.hr_approve_prompt), app.toast());
        assertNull(popup());
        swipeMenu(0);
        assertEquals("本次审批2条，共2条待审批，确定全部通过吗？", text(popup(), R.id.tv_content));
        // tv_call confirms; the summary then reloads without the approved type.
        popup().findViewById(R.id.tv_call).performClick();
        assertTrue(app.waitFor(() -> rows() == 2));
        assertEquals(Arrays.asList("请假申请", "离职申请"), titles());
        // Both overtime items moved to the history box, while the leave item kept its to-do box.
        assertEquals("hrhisList", item("hr", "ID", "TK7001").get("box").getAsString());
        assertEquals("hrhisList", item("hr", "ID", "TK7002").get("box").getAsString());
        assertEquals("hrtodoList", item("hr", "ID", "TK7003").get("box").getAsString());
    }

    @Test
    public void hrProcessListSearchesPagesAndApprovesTheChosen() {
        // TK7003 plus 52 copies makes 53 items, one more than fills two pages' worth of 50 on the
        // first load.
        copies("hr", "ID", "TK7003", 52);
        openTile("HR审批");
        assertTrue(app.waitFor(() -> rows() == 3));
        tapRow(1);
        assertTrue(app.waitFor(() -> rows() == 50));
        String port = MainActivity.PORT10;
        // Port 1 makes every request fail, so both the pull and the next-page load below must show
        // data_error.
        MainActivity.PORT10 = ":1/"; // the network fails: a pull, then the next page
        pull();
        assertTrue(app.waitFor(() -> app.activity.getString(R.string.data_error).equals(app.toast())));
        // Without this reset the second wait would pass at once on the first toast.
        ShadowToast.reset();
        list().smoothScrollToPosition(49);
        assertTrue(app.waitFor(() -> app.activity.getString(R.string.data_error).equals(app.toast())));
        MainActivity.PORT10 = port;
        // Scrolling back to the top first lets the next scroll to row 49 count as reaching the end
        // again, so the page is requested once more; this time it loads all 53.
        list().smoothScrollToPosition(0);
        assertTrue(app.waitFor(() -> list().getFirstVisiblePosition() == 0));
        list().smoothScrollToPosition(49);
        assertTrue(app.waitFor(() -> rows() == 53));
        ((SearchView) page().findViewById(R.id.searchview)).setQuery("王磊", true);
        // The search narrows the list to the single leave request of the searched person.
        assertTrue(app.waitFor(() -> rows() == 1));
        assertEquals(Arrays.asList("请假申请-王磊"), titles());
        assertEquals("审批节点：人事专员审核", text(row(0), R.id.tv_node));
        // found again without a node: the shown row's node line is cleared
        item("hr", "ID", "TK7003").addProperty("TASKTITLE", "请假申请-王磊");
        ((SearchView) page().findViewById(R.id.searchview)).setQuery("王磊", true);
        // getChildAt(0) reads the on-screen view that the adapter reused; row() would build a
        // fresh one and could not show a stale node line.
        assertTrue(app.waitFor(() -> text(list().getChildAt(0), R.id.tv_node).isEmpty()));
        pull();
        // The pull clears the search and reloads the first page of 50.
        assertTrue(app.waitFor(() -> rows() == 50));

        app.click(R.id.btn_batch);
        // Batch mode hides its own button and shows each row's left tick area.
        assertTrue(app.waitFor(() -> app.view(R.id.btn_batch).getVisibility() == View.GONE));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.ll_left).getVisibility());
        app.click(R.id.btn_ok);
        // Confirming with nothing ticked gives approval_check_prompt and opens no popup.
        assertEquals(app.activity.getString(R.string.approval_check_prompt), app.toast());
        assertNull(popup());
        list().getChildAt(0).findViewById(R.id.ll_left).performClick();
        // With one row ticked, a click on the all box ticks all 50; the next click unticks them
        // all again.
        app.click(R.id.checkbox); // after one row is ticked, the all box ticks all
        assertEquals("50/50", text(app.screen().getView(), R.id.checkbox));
        app.click(R.id.checkbox);
        list().getChildAt(0).findViewById(R.id.ll_left).performClick();
        list().getChildAt(1).findViewById(R.id.ll_left).performClick();
        // The box's text counts ticked rows against loaded rows.
        assertEquals("2/50", text(app.screen().getView(), R.id.checkbox));
        app.click(R.id.btn_ok);
        assertEquals("本次审批2条，共50条待审批，确定全部通过吗？", text(popup(), R.id.tv_content));
        popup().findViewById(R.id.tv_call).performClick();
        // The first two rows (TK7003 and TK7003-0) were approved, so the reloaded list starts with
        // the next copy, and the ticks are cleared.
        assertTrue(app.waitFor(() -> text(row(0), R.id.tv_title).equals("请假申请-员工1")));
        assertEquals("0/50", text(app.screen().getView(), R.id.checkbox));
        assertFalse(titles().contains("请假申请-王磊"));
        assertEquals("hrhisList", item("hr", "ID", "TK7003").get("box").getAsString());
        assertEquals("hrhisList", item("hr", "ID", "TK7003-0").get("box").getAsString());
        // Only the ticked items move; the copy after them keeps its to-do box.
        assertEquals("hrtodoList", item("hr", "ID", "TK7003-1").get("box").getAsString());
    }

    /** The parsing the lists rest on: nested BPM rows and the unread-count element; HR times in s or ms. */
    @Test
    public void listsReadNestedRowsTheCountElementAndHrTimes() {
        // 117 copies plus the 3 unread to-dos already seeded make 120, and the tab label shows 99
        // for it.
        copies("bpm", "id", "T10021", 117); // 120 unread to-dos
        // With its only unread notice marked read, the notice tab is shown without a number.
        item("bpm", "id", "N30001").addProperty("readState", "1"); // no unread notice
        item("bpm", "id", "T10024").remove("ext6");
        // A row without ext6 and with brackets in its title must still be read from the nested
        // data and shown.
        item("bpm", "id", "T10024").addProperty("title", "系统权限申请)ERP(IT审批");
        openTile("BPM审批");
        assertTrue(app.waitFor(() -> rows() == 50));
        assertTrue(titles().contains("系统权限申请)ERP(IT审批"));
        assertEquals(Arrays.asList("待办 99", "已办", "通知", "通知历史"), tabs());
        app.click(R.id.tv_back);

        openTile("HR审批");
        assertTrue(app.waitFor(() -> rows() == 3));
        tapRow(0);
        assertTrue(app.waitFor(() -> rows() == 2));
        // A time in seconds is scaled to milliseconds: 1797163200 s and 1797249600000 ms are 86400
        // s apart, one date apart, and the later one comes first.
        assertEquals("2026-12-14", text(row(0), R.id.tv_time)); // 1797249600000 ms
        assertEquals("2026-12-13", text(row(1), R.id.tv_time)); // 1797163200 s
        assertEquals(Arrays.asList("加班申请-李雷", "加班申请-韩梅梅"), titles());
        assertEquals("审批节点：部门经理审批", text(row(1), R.id.tv_node));
    }

    // ---- helpers ----

    /** Taps the home tile with this name. */
    private void openTile(String name) {
        assertTrue(app.waitFor(() -> app.withText(name) != null));
        View cell = app.withText(name);
        // withText finds the inner TextView, so the walk climbs to the cell that is the grid's
        // direct child, which is what the grid can position.
        while (!(cell.getParent() instanceof AdapterView)) {
            cell = (View) cell.getParent();
        }
        AdapterView<?> grid = (AdapterView<?>) cell.getParent();
        int position = grid.getPositionForView(cell);
        // The position is also passed as the item id.
        grid.performItemClick(cell, position, position);
        app.idle();
    }

    /** The shown page: the pager's current page (it adds its pages in tab order), else the screen. */
    private View page() {
        ViewPager pager = app.screen().getView().findViewById(R.id.pager);
        // A screen without a pager is its own page.
        return pager == null ? app.screen().getView() : pager.getChildAt(pager.getCurrentItem());
    }

    private ListView list() {
        return page().findViewById(R.id.listview);
    }

    /** The number of the shown list's rows (without its footer). */
    private int rows() {
        return list().getCount() - list().getFooterViewsCount();
    }

    /** The shown list's row at this position, as its adapter makes it for the screen. */
    private View row(int position) {
        // A null convertView makes the adapter build a fresh view, so any position can be read
        // even when it is scrolled off screen.
        return list().getAdapter().getView(position, null, list());
    }

    /** Taps the shown list's row at this position. */
    private void tapRow(int position) {
        ListView list = list();
        // getChildAt counts only the visible children, so the list position is shifted by the
        // first visible one.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        app.idle();
    }

    /** The titles of the shown list's rows. */
    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        // getCount includes the footer; the footer has no tv_title, so the null check skips it.
        for (int i = 0; i < list().getCount(); i++) {
            TextView title = row(i).findViewById(R.id.tv_title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The tabs' names, each with its count when one is shown. */
    private List<String> tabs() {
        List<String> tabs = new ArrayList<>();
        TabLayout layout = app.view(R.id.tabs_container);
        for (int i = 0; i < layout.getTabCount(); i++) {
            View tab = layout.getTabAt(i).getCustomView();
            View count = tab.findViewById(R.id.tv_right);
            tabs.add(text(tab, R.id.tv_content) + (count.getVisibility() == View.VISIBLE ? " " + text(tab, R.id.tv_right) : ""));
        }
        return tabs;
    }

    private void tapTab(int index) {
        TabLayout layout = app.view(R.id.tabs_container);
        ((ViewGroup) layout.getChildAt(0)).getChildAt(index).performClick();
        app.idle();
    }

    private static void touch(View view, int action, float x, float y) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
    }

    /** Pulls the shown list down as a finger does. */
    private void pull() {
        app.pull(page().findViewById(R.id.swipe_container));
    }

    /** Swipes the row left and taps its menu's one-click approval. */
    private void swipeMenu(int position) {
        ListView list = list();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // The gesture runs across the middle of the row, in the list's coordinates.
        float y = row.getTop() + row.getHeight() / 2f;
        // The finger moves left from x 300 to 100 in two steps, enough to open the row's swipe
        // menu.
        touch(list, MotionEvent.ACTION_DOWN, 300, y);
        touch(list, MotionEvent.ACTION_MOVE, 250, y);
        touch(list, MotionEvent.ACTION_MOVE, 100, y);
        touch(list, MotionEvent.ACTION_UP, 100, y);
        // The condition is always false, so this simply lets 300 ms of real time and looper time
        // pass while the menu opens.
        app.waitFor(() -> false, 300);
        // The swiped row's second child is its menu, whose first item is the batch approval
        // button.
        ViewGroup menu = (ViewGroup) ((ViewGroup) row).getChildAt(1);
        assertEquals(app.activity.getString(R.string.batch_approval), ((TextView) menu.getChildAt(0)).getText().toString());
        menu.getChildAt(0).performClick();
        app.idle();
    }

    /** The shown confirm popup (PWCustomMiddle), or null. */
    private View popup() {
        ShadowWindowManagerImpl windows = Shadow.extract(app.activity.getWindowManager());
        for (View window : windows.getViews()) {
            // The popup is a window of its own; the activity's decor view also holds views, so it
            // is excluded before tv_call is searched for.
            if (window != app.activity.getWindow().getDecorView() && window.findViewById(R.id.tv_call) != null) {
                return window;
            }
        }
        return null;
    }

    /** The server's item (kind "bpm" or "hr") whose idKey is id. */
    private JsonObject item(String kind, String idKey, String id) {
        for (JsonElement e : app.server.data.getAsJsonArray(kind)) {
            // Ids are compared as strings, whatever JSON type the server data gives them.
            if (id.equals(e.getAsJsonObject().get(idKey).getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Adds n copies of the server's item, each with its own ids and the name after the title's last "-" 员工i. */
    private void copies(String kind, String idKey, String id, int n) {
        JsonObject item = item(kind, idKey, id);
        // BPM items use lower-case keys and HR items upper-case ones.
        String titleKey = kind.equals("bpm") ? "title" : "TASKTITLE";
        String title = item.get(titleKey).getAsString();
        for (int i = 0; i < n; i++) {
            JsonObject copy = item.deepCopy();
            // Copy ids are the source id plus "-i", and process ids use "-Pi", so each copy is its
            // own item (for example TK7003-0, TK7003-P0).
            copy.addProperty(idKey, id + "-" + i);
            copy.addProperty(kind.equals("bpm") ? "processInstId" : "PROCESSINSTID", id + "-P" + i);
            // The title keeps everything up to its last '-', so "请假申请-X" becomes "请假申请-员工0"; a
            // title with no '-' gives index -1 + 1 = 0 and becomes just "员工0".
            copy.addProperty(titleKey, title.substring(0, title.lastIndexOf('-') + 1) + "员工" + i);
            // Copies go to the end of the server's array, after the seeded items.
            app.server.data.getAsJsonArray(kind).add(copy);
        }
    }
}
