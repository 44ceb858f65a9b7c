/*
 * Drives the shuttle-bus booking screens under Robolectric the way a user would. Each test starts
 * signed in on the reservation form, then picks stations and a date, searches, books, cancels or
 * filters. It checks both what the screen shows and the bookings array the driver's server holds
 * under "bus". The private helpers split into taps (form, pick, pickDate, search, filter, refresh,
 * scrollToEnd, tapItem) and read-backs (row, titles, text, reminders, lastBooking). Most of them
 * idle or wait after a tap, so the asynchronous load ends before the next assertion runs.
 */
package com.jalvero.mobileapproval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalvero.mobileapproval.fragment.BusListFragment;
import com.jalvero.mobileapproval.fragment.BusReservationFragment;
import com.jalvero.mobileapproval.fragment.BusReserveResultFragment;
import com.jalvero.mobileapproval.model.BusReservationModel;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** Shuttle-bus booking, from sign-in and the BUS tile, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class BusTest {

    /**
     * The calendar event title the reminder test and the cancel test look for; reminders() matches
     * it exactly, so any difference in the app's title makes both see no events.
     */
    private static final String REMINDER = "班车发车提醒:厂区通勤1班";
    /**
     * Read once per test instance; every date the tests pick in a dialog or expect on a row is an
     * offset from this value.
     */
    private final LocalDate today = LocalDate.now();
    /**
     * JUnit builds a new driver for each test; the tests use its activity, its server's JSON data
     * (which they read and also edit), and its idle and wait helpers.
     */
    @Rule
    public final AppDriver app = new AppDriver();

    /**
     * Leaves every test on the reservation form with the first tab's stations loaded. Without the
     * last wait condition, a pick() could open a popup with an empty list.
     */
    @Before
    public void setUp() throws Exception {
        app.launch();
        assertTrue(app.signIn("zhang.san", "Passw0rd!"));
        assertTrue(app.waitFor(() -> app.withText("班车预约") != null));
        // The bus tile sits inside an adapter view, so it is tapped as an item click rather than a
        // plain click.
        tapItem(app.withText("班车预约"));
        assertTrue(app.waitFor(() -> app.screen() instanceof BusReservationFragment && !app.loading()
                && stationsLoaded()));
    }

    @Test
    public void searchListsTheTripsOfTheChosenStationsAndDay() {
        assertEquals("班车预约", text(app.screen().getView(), R.id.tv_title));
        TabLayout tabs = app.view(R.id.tabs_container);
        assertEquals("市内班车", text(tabs.getTabAt(0).getCustomView(), R.id.tv_content));
        assertEquals("城际班车", text(tabs.getTabAt(1).getCustomView(), R.id.tv_content));
        // With no stations chosen, search only shows the prompt toast and does not leave the form.
        form().findViewById(R.id.btn_search).performClick();
        assertEquals(app.activity.getString(R.string.bus_station_check_prompt), app.toast());
        // pick returns the names its popup listed, so this checks the city tab's stations and
        // their order.
        assertEquals(List.of("总部", "南门", "地铁站"), pick(R.id.tv_bus_start, "总部"));
        pick(R.id.tv_bus_end, "南门");
        form().findViewById(R.id.tv_bus_date).performClick();
        pickDate(today.plusDays(1));
        assertEquals(today.plusDays(1).toString(), text(form(), R.id.tv_bus_date));
        // The swap is waited for, since the next assertions need both fields already exchanged.
        form().findViewById(R.id.iv_direction).performClick();
        assertTrue(app.waitFor(() -> text(form(), R.id.tv_bus_start).equals("南门")));
        assertEquals("总部", text(form(), R.id.tv_bus_end));
        search();
        assertEquals("班车列表", text(app.screen().getView(), R.id.tv_title));
        assertEquals(List.of("厂区返程1班", "厂区返程2班", "厂区返程3班"), titles());
        View row = row(0);
        assertEquals("07:50", text(row, R.id.tv_star_time));
        // Rows drop the year: substring(5) turns yyyy-MM-dd into MM-dd.
        assertEquals(today.plusDays(1).toString().substring(5), text(row, R.id.tv_date));
        assertEquals("南门", text(row, R.id.tv_start_station));
        assertEquals("剩余座位:30", text(row, R.id.tv_people_num));
        assertEquals("预约", text(row, R.id.tv_reserve));
    }

    @Test
    public void bookingShowsTheSeatAndTakesItFromTheTrip() {
        bookFirstCityTrip();
        assertEquals("预约结果", text(app.screen().getView(), R.id.tv_title));
        assertEquals("厂区通勤1班", text(app.screen().getView(), R.id.tv_bus_title));
        assertEquals("座位号:1", text(app.screen().getView(), R.id.tv_people_num));
        // 29 is the 30 free seats of the first trip minus the seat just taken.
        assertEquals("29", text(app.screen().getView(), R.id.tv_book_num));
        // The server appended a booking record holding the user's AD name, the trip id and the ISO
        // date.
        JsonObject booking = lastBooking();
        assertEquals("zhang.san", booking.get("AD").getAsString());
        assertEquals("C1-1", booking.get("trip").getAsString());
        assertEquals(today.plusDays(1).toString(), booking.get("date").getAsString());
        app.click(R.id.tv_back);
        // Going back reloads the list, so the test waits for the refresh to end and for the first
        // row to show it is booked.
        assertTrue(app.waitFor(() -> app.screen() instanceof BusListFragment && !refreshing()
                && text(row(0), R.id.tv_reserve).equals("已预约")));
        assertEquals("剩余座位:29", text(row(0), R.id.tv_people_num));
        // A booked row loses its click listener, so it cannot be booked a second time.
        assertFalse(row(0).findViewById(R.id.tv_reserve).hasOnClickListeners());
        // the last trip is full: the server answers no seat and its message
        row(9).findViewById(R.id.tv_reserve).performClick();
        assertTrue(app.waitFor(() -> "已约满".equals(app.toast())));
        assertTrue(app.screen() instanceof BusListFragment);
    }

    @Test
    public void tripThatHasLeftIsNotBooked() {
        searchCityTrips(today.minusDays(1));
        // The count is taken before the tap so that the later equality proves the server stored
        // nothing.
        int booked = app.server.data.getAsJsonObject("bus").getAsJsonArray("bookings").size();
        // Trips dated yesterday have already left, so the server refuses the booking with its
        // message.
        row(1).findViewById(R.id.tv_reserve).performClick();
        assertTrue(app.waitFor(() -> "不在预约时间内".equals(app.toast())));
        assertTrue(app.screen() instanceof BusListFragment);
        assertEquals(booked, app.server.data.getAsJsonObject("bus").getAsJsonArray("bookings").size());
    }

    @Test
    public void reminderPutsTheTripInTheCalendar() {
        bookFirstCityTrip();
        app.click(R.id.btn_notify);
        assertTrue(app.screen() instanceof BusReservationFragment);
        assertEquals("日历提醒设置成功", app.toast());
        // Exactly one event: 07:00 on the trip's day, converted through the system zone to epoch
        // milliseconds, the form in which DTSTART is stored.
        assertEquals(List.of(today.plusDays(1).atTime(7, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()), reminders());
    }

    @Test
    public void myBookingsListTenAndFilterByTypeAndDates() {
        openMyBookings();
        // setTitle keeps this list's own title
        assertEquals("已订班车", text(app.screen().getView(), R.id.tv_title));
        // The first page of my bookings holds 10 rows; the server has more (see the paging test).
        assertEquals(10, list().getCount());
        assertEquals("厂区通勤1班", text(row(0), R.id.tv_bus_title));
        assertEquals("座位号:5", text(row(0), R.id.tv_people_num));
        assertEquals(today.minusDays(1).toString().substring(5), text(row(0), R.id.tv_date));
        assertEquals("已确认", text(row(0), R.id.tv_reserve));
        // Only city-inside trips dated 12 to 4 days ago remain: five, in the order the server
        // returns them.
        filter(R.id.btn_city_inside, today.minusDays(12), today.minusDays(4));
        assertEquals(List.of("厂区通勤2班", "厂区返程3班", "地铁接驳1班", "厂区通勤3班", "厂区返程1班"), titles());
    }

    @Test
    public void cancellingFreesTheSeatAndRemovesTheReminder() {
        bookFirstCityTrip();
        app.click(R.id.btn_notify);
        // The reminder created by btn_notify exists before the cancel, so the later empty list
        // proves the cancel removed it.
        assertEquals(1, reminders().size());
        openMyBookings();
        assertEquals("座位号:1", text(row(0), R.id.tv_people_num));
        row(0).findViewById(R.id.tv_reserve).performClick();
        assertTrue(app.waitFor(() -> "取消成功".equals(app.toast())));
        assertEquals(List.of(), reminders());
        // After cancelling, the reloaded row shows the confirmed label and is no longer tappable.
        assertTrue(app.waitFor(() -> !refreshing() && text(row(0), R.id.tv_reserve).equals("已确认")));
        assertFalse(row(0).findViewById(R.id.tv_reserve).hasOnClickListeners());
        // Cancelling keeps the record and marks it with state "3", so lastBooking still returns
        // the same booking.
        assertEquals("3", lastBooking().get("state").getAsString());
        app.click(R.id.tv_back);
        // The form still holds the stations and date used by bookFirstCityTrip, so this search
        // shows the same trip again.
        search();
        // The freed seat is back: 30 again.
        assertEquals("剩余座位:30", text(row(0), R.id.tv_people_num));
        assertEquals("预约", text(row(0), R.id.tv_reserve));
    }

    /** A pull-to-refresh after paging starts again at page 1. */
    @Test
    public void refreshAfterPagingShowsTheFirstPage() {
        openMyBookings();
        scrollToEnd();
        // 12 is the first page of 10 plus a second page of 2.
        assertTrue(app.waitFor(() -> list().getCount() == 12));
        refresh();
        // Refreshing replaces the list with page 1 instead of appending to it.
        assertEquals(10, list().getCount());
    }

    /** The filtered type stays on the next load. */
    @Test
    public void refreshKeepsTheFilteredType() {
        openMyBookings();
        filter(R.id.btn_city_inter, today.minusDays(60), today);
        assertEquals(List.of("沪苏城际1班", "苏沪城际2班", "沪杭城际1班"), titles());
        refresh();
        assertEquals(List.of("沪苏城际1班", "苏沪城际2班", "沪杭城际1班"), titles());
    }

    /** Scrolling to the end of a full page of trips adds the next page, each trip once. */
    @Test
    public void scrollingToTheEndOfTheTripsAddsTheNextPage() {
        pick(R.id.tv_bus_start, "南门");
        pick(R.id.tv_bus_end, "地铁站");
        search();
        assertEquals(10, list().getCount());
        scrollToEnd();
        assertTrue(app.waitFor(() -> list().getCount() == 12));
        // Putting the titles in a set shows that none of the 12 was added twice.
        assertEquals(12, new HashSet<>(titles()).size());
    }

    /** The filter shows "all" again, and then sends all. */
    @Test
    public void filterShownAgainSendsAll() {
        openMyBookings();
        filter(R.id.btn_city_inside, today.minusDays(60), today);
        // Nine city-inside bookings fall within the last 60 days.
        assertEquals(9, list().getCount());
        app.click(R.id.tv_right);
        // OK is pressed without choosing anything; the count rising to 10 and an intercity title
        // appearing show that every type was requested.
        popup().getContentView().findViewById(R.id.btn_ok).performClick();
        assertTrue(app.waitFor(() -> !refreshing() && list().getCount() == 10));
        assertTrue(titles().contains("沪苏城际1班"));
    }

    /** The calendar icon beside the date picks the date too. */
    @Test
    public void calendarIconPicksTheDate() {
        form().findViewById(R.id.iv_calander).performClick();
        pickDate(today.plusDays(2));
        assertEquals(today.plusDays(2).toString(), text(form(), R.id.tv_bus_date));
    }

    /**
     * After a swap an intercity search asks for the reverse route (not another route from the same city);
     * booking it shows seat_prompt.
     */
    @Test
    public void swappedIntercityRouteListsItsTripsAndBooks() {
        // The tab's custom view sits inside the tab's own view, and it is that parent which takes
        // the click that switches tabs.
        TabLayout tabs = app.view(R.id.tabs_container);
        ((View) tabs.getTabAt(1).getCustomView().getParent()).performClick();
        // Switching tabs loads the intercity stations, so the test waits for them before picking.
        assertTrue(app.waitFor(() -> !app.loading() && stationsLoaded()));
        // Intercity popup items are routes written with "--"; choosing one fills both the start
        // and the end field.
        pick(R.id.tv_bus_start, "苏州--上海");
        assertEquals("苏州", text(form(), R.id.tv_bus_start));
        assertEquals("上海", text(form(), R.id.tv_bus_end));
        form().findViewById(R.id.iv_direction).performClick();
        assertTrue(app.waitFor(() -> text(form(), R.id.tv_bus_start).equals("上海")));
        form().findViewById(R.id.tv_bus_date).performClick();
        pickDate(today.plusDays(1));
        search();
        assertEquals(List.of("沪苏城际1班", "沪苏城际2班"), titles());
        row(0).findViewById(R.id.tv_reserve).performClick();
        assertTrue(app.waitFor(() -> app.screen() instanceof BusReserveResultFragment));
        // Intercity results show the seat_prompt text instead of a seat number.
        assertEquals(app.activity.getString(R.string.seat_prompt), text(app.screen().getView(), R.id.tv_people_num));
        assertEquals("I1-1", lastBooking().get("trip").getAsString());
    }

    // ---- a user's taps ----

    /** The booking form of the tab shown. */
    private View form() {
        // The form is the pager child at the current item's index.
        ViewPager pager = app.view(R.id.pager);
        return pager.getChildAt(pager.getCurrentItem());
    }

    /** The form shown has its stations: the loading dialog is shared, and another request's answer can hide it first. */
    private boolean stationsLoaded() {
        // Reads the form's private listBusStation through reflection, because the shared loading
        // dialog may already have closed before the stations arrived.
        return form() != null && !ReflectionHelpers.<List<?>>getField(form(), "listBusStation").isEmpty();
    }

    /** Taps a station field and the station in its popup; answers the stations the popup listed. */
    private List<String> pick(int field, String station) {
        form().findViewById(field).performClick();
        ListView stations = popup().getContentView().findViewById(R.id.listview);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < stations.getAdapter().getCount(); i++) {
            shown.add(((BusReservationModel) stations.getAdapter().getItem(i)).getText());
        }
        // Clicks the position of the wanted station with no row view; a station missing from the
        // list gives indexOf -1.
        stations.performItemClick(null, shown.indexOf(station), 0);
        app.idle();
        return shown;
    }

    private PopupWindow popup() {
        // The most recently shown popup in the application, either the station list or the filter.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private void pickDate(LocalDate date) {
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // DatePickerDialog counts months from 0, so March (3) becomes 2.
        dialog.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.idle();
    }

    private void search() {
        form().findViewById(R.id.btn_search).performClick();
        app.idle();
        // Waits for the list screen and for its first load to end.
        assertTrue(app.waitFor(() -> app.screen() instanceof BusListFragment && !refreshing()));
    }

    /** Lists the trips from 总部 to 南门 on this day. */
    private void searchCityTrips(LocalDate day) {
        pick(R.id.tv_bus_start, "总部");
        pick(R.id.tv_bus_end, "南门");
        form().findViewById(R.id.tv_bus_date).performClick();
        pickDate(day);
        search();
    }

    /** Books tomorrow's first trip from 总部 to 南门 (booking opens a week ahead and closes at departure). */
    private void bookFirstCityTrip() {
        searchCityTrips(today.plusDays(1));
        row(0).findViewById(R.id.tv_reserve).performClick();
        assertTrue(app.waitFor(() -> app.screen() instanceof BusReserveResultFragment));
    }

    private void openMyBookings() {
        // On the reservation form, tv_right opens the list of my bookings; on that list (see
        // filter) the same id opens the filter popup.
        app.click(R.id.tv_right);
        assertTrue(app.waitFor(() -> app.screen() instanceof BusListFragment && !refreshing()));
    }

    /** Filters my bookings by a type button and the two dates. */
    private void filter(int type, LocalDate from, LocalDate to) {
        app.click(R.id.tv_right);
        View filter = popup().getContentView();
        filter.findViewById(type).performClick();
        filter.findViewById(R.id.btn_time_start).performClick();
        pickDate(from);
        filter.findViewById(R.id.btn_time_end).performClick();
        pickDate(to);
        filter.findViewById(R.id.btn_ok).performClick();
        // The filter triggers a reload, and the test waits until the refresh indicator stops.
        assertTrue(app.waitFor(() -> !refreshing()));
    }

    /** Pull to refresh: the refresh layout hands the pull to its listener, the screen. */
    private void refresh() {
        ((SwipeRefreshLayout.OnRefreshListener) app.screen()).onRefresh();
        assertTrue(app.waitFor(() -> !refreshing()));
    }

    /** Scrolls the list to its last row and lets it come to rest. */
    private void scrollToEnd() {
        ListView list = list();
        // Selecting the last row brings it into view, but Robolectric does not scroll.
        list.setSelection(list.getCount() - 1);
        app.idle();
        // The list's own scroll listener is called with the idle state, the event on which the
        // screen asks for the next page.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private void tapItem(View view) {
        // Climbs from the text view up to the direct child of the adapter view, because
        // getPositionForView needs that child.
        while (!(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        AdapterView<?> items = (AdapterView<?>) view.getParent();
        int position = items.getPositionForView(view);
        items.performItemClick(view, position, items.getItemIdAtPosition(position));
        app.idle();
    }

    // ---- what the screen shows and the device and server hold ----

    private ListView list() {
        return app.view(R.id.listview);
    }

    private boolean refreshing() {
        return ((SwipeRefreshLayout) app.view(R.id.swipe_container)).isRefreshing();
    }

    /** The row shown at this position (scrolled into view). */
    private View row(int position) {
        ListView list = list();
        // A row outside the visible range is first scrolled to by selecting it.
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            list.setSelection(position);
            app.idle();
        }
        // Child views are indexed from the first visible row: with row 3 first visible, position 5
        // is child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list().getCount(); i++) {
            // The trip names come from the adapter's models, so rows that are not laid out are
            // included too.
            titles.add(((BusReservationModel) list().getAdapter().getItem(i)).getPassengerBus());
        }
        return titles;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The start times of the device calendar's events titled as the reminder of 厂区通勤1班. */
    private List<Long> reminders() {
        List<Long> starts = new ArrayList<>();
        // Queries only DTSTART of the events whose title equals REMINDER; try-with-resources
        // closes the cursor.
        try (Cursor events = app.activity.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[] {CalendarContract.Events.DTSTART}, CalendarContract.Events.TITLE + "=?", new String[] {REMINDER}, null)) {
            while (events.moveToNext()) {
                // Column 0 is DTSTART, the only column asked for.
                starts.add(events.getLong(0));
            }
        }
        return starts;
    }

    private JsonObject lastBooking() {
        JsonArray bookings = app.server.data.getAsJsonObject("bus").getAsJsonArray("bookings");
        // The newest booking is the last element of the array; an empty array makes get throw.
        return bookings.get(bookings.size() - 1).getAsJsonObject();
    }
}
