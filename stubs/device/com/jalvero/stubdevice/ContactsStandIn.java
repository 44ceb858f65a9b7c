package com.jalvero.stubdevice;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the device's contacts provider (ContactsContract, authority com.android.contacts), which Robolectric
 * lacks. It holds in-memory phone rows (one per number of a contact) and answers queries on Phone.CONTENT_URI: the
 * selection's "column = ?" conditions (joined by AND) filter with their args, the asked columns are projected (all
 * when none), and a sort order names one column. Rows are put in with add(); registering the provider empties them.
 */
public class ContactsStandIn extends ContentProvider {

    private static final String[] COLUMNS = {Phone._ID, Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.MIMETYPE};
    private static final List<Map<String, String>> rows = new ArrayList<>();

    /** A device contact with its phone numbers, one phone row per number. */
    public static synchronized void add(long contactId, String name, String... numbers) {
        for (String number : numbers) {
            Map<String, String> row = new HashMap<>();
            row.put(Phone._ID, String.valueOf(rows.size() + 1));
            row.put(Phone.CONTACT_ID, String.valueOf(contactId));
            row.put(Phone.DISPLAY_NAME, name);
            row.put(Phone.NUMBER, number);
            row.put(Phone.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            rows.add(row);
        }
    }

    @Override
    public boolean onCreate() {
        synchronized (ContactsStandIn.class) {
            rows.clear();
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!uri.toString().startsWith(Phone.CONTENT_URI.toString())) {
            return null;
        }
        String[] columns = projection != null ? projection : COLUMNS;
        List<Map<String, String>> found = new ArrayList<>();
        synchronized (ContactsStandIn.class) {
            for (Map<String, String> row : rows) {
                if (matches(row, selection, selectionArgs)) {
                    found.add(row);
                }
            }
        }
        if (sortOrder != null) {
            String column = sortOrder.trim().split("\\s+")[0];
            found.sort(Comparator.comparing(row -> String.valueOf(row.get(column))));
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Map<String, String> row : found) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    /** Whether the row meets every "column = ?" condition of the selection. */
    private static boolean matches(Map<String, String> row, String selection, String[] args) {
        if (selection == null || selection.trim().isEmpty()) {
            return true;
        }
        String[] conditions = selection.split("(?i)\\s+AND\\s+");
        for (int i = 0; i < conditions.length; i++) {
            String column = conditions[i].split("=")[0].trim();
            if (!String.valueOf(args[i]).equals(row.get(column))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return Phone.CONTENT_TYPE;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
