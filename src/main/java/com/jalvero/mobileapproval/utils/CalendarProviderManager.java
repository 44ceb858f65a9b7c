/*
 * Creates and deletes reminder events in the system calendar through CalendarContract, inside a
 * local calendar account that belongs to the app. addCalendarEvent first looks that account up by
 * name and local type and creates it as a sync adapter if it is absent. It then inserts the event,
 * followed by a separate alert reminder row linked by the new event id. deleteCalendarEvent
 * matches events by exact title alone. Both public methods catch every exception, including the
 * SecurityException thrown when calendar permission is missing, and report failure as -1.
 */
package com.jalvero.mobileapproval.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.TimeZone;

/**
 * 系统日历：在本地日历账户中添加/删除提醒事件。
 * 没有日历权限或日历服务时返回失败值，不抛异常。
 */
public class CalendarProviderManager {

    /**
     * checkCalendarAccount finds the app's calendar by account name plus local type. Changing
     * CALENDAR_ACCOUNT_NAME therefore makes the next call create a second calendar, and events
     * already in the old one are no longer found through it.
     */
    private static final String CALENDAR_NAME = "jalvero";
    private static final String CALENDAR_ACCOUNT_NAME = "jalvero@mobileapproval";
    private static final String CALENDAR_DISPLAY_NAME = "班车提醒";

    /** 事件时长：1小时 */
    private static final long EVENT_DURATION = 60 * 60 * 1000L;

    /**
     * 添加日历事件，remindMinutes为提前提醒的分钟数
     *
     * @return 事件id，失败返回-1
     */
    public static long addCalendarEvent(Context context, String title, String description, long beginTime, int remindMinutes) {
        try {
            // A negative id means the account could neither be found nor created. Returning here
            // keeps any event from being inserted without a calendar.
            long calendarId = obtainCalendarAccountId(context);
            if (calendarId < 0) {
                return -1;
            }
            ContentResolver resolver = context.getContentResolver();

            ContentValues event = new ContentValues();
            event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
            event.put(CalendarContract.Events.TITLE, title);
            event.put(CalendarContract.Events.DESCRIPTION, description);
            event.put(CalendarContract.Events.DTSTART, beginTime);
            // Every event ends one hour after it begins; for example, a beginTime of 1,000,000 ms
            // gives a DTEND of 4,600,000 ms.
            event.put(CalendarContract.Events.DTEND, beginTime + EVENT_DURATION);
            // The provider requires a timezone for events that are not all-day. DTSTART is already
            // absolute epoch milliseconds, so the zone only affects how calendar apps display the
            // event.
            event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            // HAS_ALARM marks the event as having reminders; the reminder row itself is inserted
            // after the event.
            event.put(CalendarContract.Events.HAS_ALARM, 1);
            Uri eventUri = resolver.insert(CalendarContract.Events.CONTENT_URI, event);
            if (eventUri == null) {
                return -1;
            }
            // The new event's id is the last path segment of the returned URI, and it links the
            // reminder row to the event.
            long eventId = ContentUris.parseId(eventUri);

            ContentValues reminder = new ContentValues();
            reminder.put(CalendarContract.Reminders.EVENT_ID, eventId);
            // remindMinutes counts minutes before DTSTART, so 15 raises the alert a quarter of an
            // hour before the event begins.
            reminder.put(CalendarContract.Reminders.MINUTES, remindMinutes);
            reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            // If the reminder row cannot be inserted, the method returns -1 even though the event
            // row already exists. A later deleteCalendarEvent with the same title still removes
            // that event.
            if (resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder) == null) {
                return -1;
            }
            return eventId;
        } catch (Exception e) {
            UtilsLog.e("CalendarProviderManager", "addCalendarEvent " + e.getMessage());
            return -1;
        }
    }

    /**
     * 按标题删除日历事件
     *
     * @return 删除的条数，失败返回-1
     */
    public static int deleteCalendarEvent(Context context, String title) {
        try {
            // The selection filters on title only, so events with exactly this title are removed
            // from any calendar, not just the app's own. The return value is the number of deleted
            // rows, and 0 means nothing matched.
            return context.getContentResolver().delete(CalendarContract.Events.CONTENT_URI,
                    CalendarContract.Events.TITLE + "=?", new String[]{title});
        } catch (Exception e) {
            UtilsLog.e("CalendarProviderManager", "deleteCalendarEvent " + e.getMessage());
            return -1;
        }
    }

    /**
     * 取本应用的本地日历账户id，没有则创建
     */
    private static long obtainCalendarAccountId(Context context) {
        // A non-negative id from the lookup is reused, so the account is created only when the
        // lookup finds none.
        long id = checkCalendarAccount(context);
        if (id >= 0) {
            return id;
        }
        return addCalendarAccount(context);
    }

    private static long checkCalendarAccount(Context context) {
        // The query reads only the _ID column of calendars whose account name and account type
        // both match. A calendar with the same account name but a different type is not picked up.
        Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID},
                CalendarContract.Calendars.ACCOUNT_NAME + "=? AND " + CalendarContract.Calendars.ACCOUNT_TYPE + "=?",
                new String[]{CALENDAR_ACCOUNT_NAME, CalendarContract.ACCOUNT_TYPE_LOCAL}, null);
        // query returns null when the provider is unavailable. This is reported as not found,
        // which makes obtainCalendarAccountId try to create the account.
        if (cursor == null) {
            return -1;
        }
        try {
            // If several calendars match, the first row wins. The cursor is closed in finally even
            // if getLong throws.
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            cursor.close();
        }
    }

    /**
     * Inserts the app's own calendar row and returns its new id, or -1 when the insert returns
     * null.
     */
    private static long addCalendarAccount(Context context) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.NAME, CALENDAR_NAME);
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, CALENDAR_ACCOUNT_NAME);
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CALENDAR_DISPLAY_NAME);
        values.put(CalendarContract.Calendars.VISIBLE, 1);
        values.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE);
        // Owner access, together with SYNC_EVENTS and VISIBLE, lets events be written to this
        // calendar and shown by calendar apps.
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, CALENDAR_ACCOUNT_NAME);
        values.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);

        // 只有同步适配器身份才能创建日历
        Uri uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, CALENDAR_ACCOUNT_NAME)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
                .build();
        // The sync-adapter query parameters must name the same account and type as the values;
        // otherwise the provider rejects the insert.
        Uri result = context.getContentResolver().insert(uri, values);
        return result == null ? -1 : ContentUris.parseId(result);
    }
}
