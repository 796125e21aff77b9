package com.android.providers.telephony;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the phone's SMS inbox (authority "sms"), which Robolectric does not have.
 * insert() keeps a message's address, body and date; a query of content://sms/inbox answers
 * those columns, newest first, as a phone's inbox does.
 */
public class SmsProvider extends ContentProvider {
    private static final String[] COLUMNS = {"_id", "address", "body", "date"};
    private final List<Object[]> messages = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Long date = values.getAsLong("date");
        long id = messages.size() + 1;
        messages.add(new Object[]{id, values.getAsString("address"), values.getAsString("body"),
                date != null ? date : System.currentTimeMillis()});
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        if (!"/inbox".equals(uri.getPath())) return null;
        List<Object[]> rows = new ArrayList<>(messages);
        // Newest first; of two with the same date, the one received later.
        rows.sort((a, b) -> a[3].equals(b[3]) ? Long.compare((Long) b[0], (Long) a[0])
                : Long.compare((Long) b[3], (Long) a[3]));
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        for (Object[] row : rows) cursor.addRow(row);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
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
