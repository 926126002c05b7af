// Stand-in for the phone's media store (the "media" content provider, which Robolectric lacks): the
// rows a camera app inserts (path, date added, MIME type, size), queried by date added, with the
// change notification the media store sends on every insert.
package com.selnobex.autoupload.service;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

public class PhoneMediaStore extends ContentProvider {

    private static final String[] COLUMNS = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_ADDED,
            MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.SIZE};

    private final List<Object[]> rows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        rows.add(new Object[] {uri.toString(), values.getAsString(COLUMNS[0]), values.getAsLong(COLUMNS[1]),
                values.getAsString(COLUMNS[2]), values.getAsLong(COLUMNS[3])});
        getContext().getContentResolver().notifyChange(uri, null);
        return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
    }

    /** Rows of uri with date added at least the selection's argument, in the order asked for. */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        List<Object[]> found = new ArrayList<>();
        for (Object[] row : rows) {
            if (row[0].equals(uri.toString()) && (args == null || (Long) row[2] >= Long.parseLong(args[0]))) {
                found.add(row);
            }
        }
        found.sort((a, b) -> Long.compare((Long) a[2], (Long) b[2]) * (order != null && order.endsWith("DESC") ? -1 : 1));
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        for (Object[] row : found) {
            cursor.addRow(new Object[] {row[1], row[2], row[3], row[4]});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
