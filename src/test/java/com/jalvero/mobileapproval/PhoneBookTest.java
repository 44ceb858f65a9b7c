/*
 * Drives the phone-book screen under Robolectric, checking both what it shows and the group and
 * member rows it keeps through DBManager. setUp grants the contacts permission, registers three
 * device contacts with ids 7, 8 and 9, signs in and keeps the DBManager instance for the checks.
 * Each test first calls openPhoneTab, then acts through small helpers: groupDialogOk fills and
 * confirms the latest dialog, pickMembers opens the picker from the grid's add cell and confirms
 * the checked rows, and popupText and popupClick read and press the latest popup window. Changes
 * that land only after the looper runs are awaited with app.waitFor.
 */
package com.jalvero.mobileapproval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalvero.mobileapproval.database.DBManager;
import com.jalvero.mobileapproval.fragment.PhoneFragment;
import com.jalvero.mobileapproval.fragment.PhoneListFragment;
import com.jalvero.mobileapproval.view.provinceselector.SortModel;
import com.jalvero.stubdevice.ContactsStandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The phone book (notes D, P1-P7): groups and members in the app's tables, members picked from the device. */
@RunWith(RobolectricTestRunner.class)
public class PhoneBookTest {

    /**
     * The rule gives each test a fresh driver; setUp must call launch before anything reads
     * app.activity.
     */
    @Rule
    public final AppDriver app = new AppDriver();
    private DBManager db;

    @Before
    public void setUp() throws Exception {
        app.launch();
        // Granted for every test up front; the permission test denies it again to see the request.
        shadowOf(app.activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ContactsStandIn.add(7, "Alice Wong", "13800000007");
        // Contact 8 lists a 3-digit number before its long one, and contact 9 has only a 4-digit
        // number; the dialling tests depend on both.
        ContactsStandIn.add(8, "Bob Li", "110", "13900000008");
        ContactsStandIn.add(9, "Carol Xu", "1234");
        assertTrue(app.signIn("zhang.san", "Passw0rd!"));
        // Taken after sign-in from the activity; tests query it to see what the screen stored.
        db = DBManager.getInstance(app.activity);
    }

    @Test
    public void phoneTabShowsTheDefaultGroupWithTheAddCell() {
        openPhoneTab();
        // A fresh sign-in has exactly one group, and its grid holds only the add cell, whose add
        // layout is shown and avatar hidden.
        assertEquals(1, tabs().getTabCount());
        assertEquals(1, db.searchAllPhoneGroup().size());
        assertEquals("默认分组", db.searchAllPhoneGroup().get(0).getGroupName());
        assertEquals(1, grid().getAdapter().getCount());
        assertEquals(View.VISIBLE, grid().getChildAt(0).findViewById(R.id.ll_add).getVisibility());
        assertEquals(View.GONE, grid().getChildAt(0).findViewById(R.id.tv_top).getVisibility());
    }

    @Test
    public void addGroupShowsItsTab() {
        openPhoneTab();
        // tv_right in the title bar opens the new-group dialog.
        app.click(R.id.tv_right);
        groupDialogOk("同事");
        // The tab appears only after the insert is done, so the count is polled.
        assertTrue(app.waitFor(() -> tabs().getTabCount() == 2));
        assertNotNull(app.withText("同事"));
        // The new group is read as the second row, after the one that already existed.
        assertEquals("同事", db.searchAllPhoneGroup().get(1).getGroupName());
    }

    @Test
    public void renameGroupByLongPressOnItsTab() {
        // The long press goes to the tab view, the parent of its label, and opens the group dialog
        // with a rename hint.
        openPhoneTab();
        ((View) app.withText("默认分组").getParent()).performLongClick();
        assertEquals("请输入新的分组名称",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.et_name)).getHint().toString());
        groupDialogOk("家人");
        assertTrue(app.waitFor(() -> app.withText("家人") != null));
        assertEquals("家人", db.searchAllPhoneGroup().get(0).getGroupName());
        // Renaming changes the existing row; no new row is added.
        assertEquals(1, db.searchAllPhoneGroup().size());
    }

    @Test
    public void emptyGroupNameKeepsTheDialogOpenAndChangesNothing() {
        openPhoneTab();
        app.click(R.id.tv_right);
        // An empty name on the add dialog leaves it showing.
        groupDialogOk("");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Dismissed by hand so the next getLatestDialog call finds the rename dialog.
        ShadowDialog.getLatestDialog().dismiss();
        ((View) app.withText("默认分组").getParent()).performLongClick();
        groupDialogOk("");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // A condition that never holds makes waitFor spend its whole 300 ms, giving any late write
        // time to land before the table is read.
        app.waitFor(() -> false, 300);
        assertEquals(1, db.searchAllPhoneGroup().size());
        assertEquals("默认分组", db.searchAllPhoneGroup().get(0).getGroupName());
    }

    @Test
    public void deleteCurrentGroupAfterTheConfirmNamingIt() {
        // Rows are written to the table before the tab opens, so the screen builds its two tabs
        // from them.
        db.addPhoneGroup("默认分组");
        db.addPhoneGroup("同事");
        openPhoneTab();
        selectTab("同事");
        // the delete button is its icon alone, not the title's 返回
        assertEquals("", ((TextView) app.view(R.id.tv_back)).getText().toString());
        // tv_back acts as the delete button for the selected group and asks first in a popup that
        // names it.
        app.click(R.id.tv_back);
        assertEquals("确定删除同事吗？", popupText(R.id.tv_content));
        // tv_call is the popup's confirm button.
        popupClick(R.id.tv_call);
        assertTrue(app.waitFor(() -> tabs().getTabCount() == 1));
        assertNull(app.withText("同事"));
        assertEquals(1, db.searchAllPhoneGroup().size());
    }

    /** After the last tab is deleted the pager is back on page 0; the next swipe must not crash. */
    @Test
    public void afterDeletingTheLastTabTheOthersCanBeSelectedAndDeleted() {
        // With three groups, the first deletion removes the last tab, so the pager has to fall
        // back to an earlier page.
        db.addPhoneGroup("默认分组");
        db.addPhoneGroup("同事");
        db.addPhoneGroup("家人");
        openPhoneTab();
        selectTab("家人");
        app.click(R.id.tv_back);
        popupClick(R.id.tv_call);
        assertTrue(app.waitFor(() -> tabs().getTabCount() == 2));
        // Selecting and deleting another tab after that is the step that must not crash.
        selectTab("同事");
        app.click(R.id.tv_back);
        assertEquals("确定删除同事吗？", popupText(R.id.tv_content));
        popupClick(R.id.tv_call);
        assertTrue(app.waitFor(() -> tabs().getTabCount() == 1));
        assertEquals("默认分组", db.searchAllPhoneGroup().get(0).getGroupName());
    }

    @Test
    public void addMembersPickedFromTheDeviceContacts() {
        openPhoneTab();
        // Two of the three contacts are checked; the third must not become a member.
        pickMembers("Alice Wong", "Bob Li");
        assertTrue(app.waitFor(() -> app.screen() instanceof PhoneFragment && app.withText("Bob Li") != null));
        assertNotNull(app.withText("Alice Wong"));
        assertNotNull(app.withText("g"));
        assertNull(app.withText("Carol Xu"));
        // Members are read back by the id of the only group.
        List<SortModel> members = db.searchAllPhone(db.searchAllPhoneGroup().get(0).getGroupId());
        assertEquals(2, members.size());
        // The first row holds the first contact's device id, 7, as a string, together with its
        // number.
        assertEquals("7", members.get(0).getPhoneId());
        assertEquals("13800000007", members.get(0).getPhoneNumber());
        assertEquals("默认分组", members.get(1).getGroupName());
    }

    @Test
    public void pickerNeedsTheContactsPermissionAndAddsOnlyCheckedRows() {
        openPhoneTab();
        // With the permission denied, tapping the add cell asks for it instead of opening the
        // picker.
        shadowOf(app.activity.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        // With no members yet, the grid's only child is the add cell.
        grid().getChildAt(0).findViewById(R.id.iv_add).performClick();
        app.idle();
        assertTrue(app.screen() instanceof PhoneFragment);
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(app.activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app.activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // No names are given, so the picker is confirmed with nothing checked.
        pickMembers();
        assertTrue(app.waitFor(() -> app.screen() instanceof PhoneFragment));
        assertEquals(0, db.searchAllPhone(db.searchAllPhoneGroup().get(0).getGroupId()).size());
        // The grid still holds the add cell alone.
        assertEquals(1, grid().getAdapter().getCount());
    }

    @Test
    public void tapOnAMemberDialsTheNumberReadFromTheDevice() {
        openPhoneTab();
        pickMembers("Alice Wong");
        assertTrue(app.waitFor(() -> app.withText("Alice Wong") != null));
        tapAvatar("Alice Wong");
        // A tap starts a dial intent rather than a direct call, carrying the number as a tel:
        // address.
        Intent dial = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000007", dial.getDataString());
    }

    /** A call takes the contact's first number longer than 4 characters, read by contact id; none, no call. */
    @Test
    public void shortNumbersAreSkippedWhenCalling() {
        openPhoneTab();
        pickMembers("Bob Li", "Carol Xu");
        assertTrue(app.waitFor(() -> app.withText("Carol Xu") != null));
        // Contact 8's first number has only 3 characters, so its second, longer one is dialled;
        // contact 9's only number has 4, so nothing is started.
        tapAvatar("Bob Li");
        assertEquals("tel:13900000008", shadowOf(app.activity).getNextStartedActivity().getDataString());
        tapAvatar("Carol Xu");
        assertNull(shadowOf(app.activity).getNextStartedActivity());
    }

    @Test
    public void longPressRemovesAMemberAfterTheConfirm() {
        openPhoneTab();
        pickMembers("Alice Wong", "Bob Li");
        assertTrue(app.waitFor(() -> app.withText("Bob Li") != null));
        // Cleared so that a dial caused by this touch would be the only started activity left.
        shadowOf(app.activity).clearNextStartedActivities();
        // A real down and up sequence rather than performLongClick, so the lift after the long
        // press is dispatched as well.
        holdAndLift(avatar("Alice Wong"));
        assertEquals("确定删除Alice Wong吗？", popupText(R.id.tv_content));
        popupClick(R.id.tv_call);
        assertTrue(app.waitFor(() -> app.withText("Alice Wong") == null));
        assertNotNull(app.withText("Bob Li"));
        // the finger lifted after the long press dials nobody
        assertNull(shadowOf(app.activity).getNextStartedActivity());
        List<SortModel> members = db.searchAllPhone(db.searchAllPhoneGroup().get(0).getGroupId());
        assertEquals(1, members.size());
        assertEquals("Bob Li", members.get(0).getName());
    }

    /**
     * Waits until the fragment, its tab strip and the grid's first cell all exist, because tests
     * use grid().getChildAt(0) right after this.
     */
    private void openPhoneTab() {
        app.activity.findViewById(R.id.navigation_phone).performClick();
        assertTrue(app.waitFor(() -> app.screen() instanceof PhoneFragment && tabs().getTabCount() > 0
                && grid() != null && grid().getChildCount() > 0));
    }

    private TabLayout tabs() {
        return app.view(R.id.tabs_container);
    }

    /** The grid of the group on show. */
    private GridView grid() {
        return app.view(R.id.gridview);
    }

    /**
     * The click goes to the tab view, the parent of its label; the looper then runs so the grid
     * can switch.
     */
    private void selectTab(String group) {
        ((View) app.withText(group).getParent()).performClick();
        app.idle();
    }

    /**
     * Works on whichever dialog was shown last, so it must follow the click that opened the
     * dialog.
     */
    private void groupDialogOk(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.et_name)).setText(name);
        dialog.findViewById(R.id.tv_ok).performClick();
        app.idle();
    }

    /** "+" of the group on show, check these contacts in the picker, confirm. */
    private void pickMembers(String... names) {
        // The add cell is the grid's last child, placed after any members.
        grid().getChildAt(grid().getChildCount() - 1).findViewById(R.id.iv_add).performClick();
        // Waits until the picker has laid out rows, because rows are found through their views.
        assertTrue(app.waitFor(() -> app.screen() instanceof PhoneListFragment
                && ((ListView) app.view(R.id.listview)).getChildCount() > 0));
        ListView list = app.view(R.id.listview);
        for (String name : names) {
            // A row is the grandparent of its name text; performItemClick passes it to the list's
            // item listener as a tap would.
            View row = (View) app.withText(name).getParent().getParent();
            list.performItemClick(row, list.getPositionForView(row), 0);
        }
        // tv_right in the picker's title bar confirms the choice.
        app.click(R.id.tv_right);
    }

    private View avatar(String name) {
        // The avatar is the tv_top view inside the same cell as the name.
        return ((ViewGroup) app.withText(name).getParent()).findViewById(R.id.tv_top);
    }

    /** A finger held on the view past the long-press time, then lifted. */
    private void holdAndLift(View v) {
        // Both events share the same down time, so the view treats them as one gesture.
        long down = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Waiting the long-press timeout plus 200 ms lets the view's pending long press fire
        // before the finger lifts.
        app.waitFor(() -> false, ViewConfiguration.getLongPressTimeout() + 200);
        v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        app.idle();
    }

    private void tapAvatar(String name) {
        // Cleared first, so getNextStartedActivity afterwards sees only what this tap started.
        shadowOf(app.activity).clearNextStartedActivities();
        avatar(name).performClick();
        // The dial can start after the click returns, so the looper runs for 300 ms first.
        app.waitFor(() -> false, 300);
    }

    private static PopupWindow popup() {
        // Read from the application rather than the driver, which is why the helper can be static.
        return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String popupText(int id) {
        return ((TextView) popup().getContentView().findViewById(id)).getText().toString();
    }

    private void popupClick(int id) {
        popup().getContentView().findViewById(id).performClick();
        app.idle();
    }
}
