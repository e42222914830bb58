/*
 * Serves two tables of one database through a ContentProvider, choosing the table from the URI's
 * authority. Query, insert, update and delete go straight to SQLite on that table. Each write
 * calls notifyChange on the URI, and cursors from query are registered on their URI, so open
 * cursors learn of changes.
 */
package com.jalvavo.newcleaner.notifyclean.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * The per-app tables of the noisy-app detection: pk_noti_count under the "noticount" authority and
 * pk_noti_time under "notitime" (both at path /count). The authority picks the table.
 */
public class NotiRecordProvider extends ContentProvider {
    private DatabaseHelper dbHelper;

    @Override
    public boolean onCreate() {
        dbHelper = DatabaseHelper.getInstance(getContext());
        return true;
    }

    /**
     * Only the authority is checked, not the path. Any other authority throws
     * IllegalArgumentException, which every method below passes on.
     */
    private String table(Uri uri) {
        if (NotificationContract.PkNotiCountColumns.AUTHORITY.equals(uri.getAuthority())) {
            return NotificationContract.PkNotiCountColumns.TABLE_NAME;
        }
        if (NotificationContract.PkNotiTimeColumns.AUTHORITY.equals(uri.getAuthority())) {
            return NotificationContract.PkNotiTimeColumns.TABLE_NAME;
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Grouping and having are not supported and are passed as null.
        Cursor c = dbHelper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
        // Registers the cursor on this URI so notifyChange from the write methods reaches it.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        // The MIME subtype is the table name.
        return "vnd.android.cursor.dir/vnd." + table(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLite's insert returns -1 on failure, which yields null here; notifyChange is still
        // sent.
        long id = dbHelper.getWritableDatabase().insert(table(uri), null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return id > 0 ? ContentUris.withAppendedId(uri, id) : null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // As with SQLite, a null selection deletes every row of the table.
        int count = dbHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Returns the number of rows changed; notifyChange is sent even when that is 0.
        int count = dbHelper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
