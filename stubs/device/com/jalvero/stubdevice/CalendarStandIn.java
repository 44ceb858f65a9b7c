// Stand-in for the device's calendar provider (CalendarContract, authority "com.android.calendar"), which Robolectric
// does not have: calendars, events and reminders as in-memory rows. It queries, inserts and deletes as the real one
// does for selections of "column=?" conditions joined by AND; ids are the rows' _id, inserts answer the row's URI.
package com.jalvero.stubdevice;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalendarStandIn extends ContentProvider {

    /** Table (calendars, events, reminders) → rows. */
    private final Map<String, List<ContentValues>> tables = new HashMap<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    private List<ContentValues> table(Uri uri) {
        return tables.computeIfAbsent(uri.getPathSegments().get(0), name -> new ArrayList<>());
    }

    /** The rows of the URI's table that meet the selection (and the id the URI ends in, if any). */
    private List<ContentValues> rows(Uri uri, String selection, String[] args) {
        List<ContentValues> rows = new ArrayList<>();
        String[] conditions = selection == null || selection.isEmpty() ? new String[0] : selection.split("(?i)\\s+AND\\s+");
        for (ContentValues row : table(uri)) {
            boolean meets = uri.getPathSegments().size() < 2 || uri.getLastPathSegment().equals(row.getAsString(BaseColumns._ID));
            for (int i = 0; i < conditions.length; i++) {
                String column = conditions[i].substring(0, conditions[i].indexOf('=')).trim();
                meets &= args[i].equals(row.getAsString(column));
            }
            if (meets) {
                rows.add(row);
            }
        }
        return rows;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<ContentValues> rows = rows(uri, selection, args);
        if (projection == null) {
            projection = rows.isEmpty() ? new String[] {BaseColumns._ID} : rows.get(0).keySet().toArray(new String[0]);
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues row : rows) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put(BaseColumns._ID, nextId++);
        table(uri).add(row);
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), row.getAsLong(BaseColumns._ID));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        List<ContentValues> rows = rows(uri, selection, args);
        table(uri).removeAll(rows);
        return rows.size();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        throw new UnsupportedOperationException("the app updates no calendar rows");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
