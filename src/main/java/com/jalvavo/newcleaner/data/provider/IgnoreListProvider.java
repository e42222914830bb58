/*
 * Every operation ignores the Uri's path and works on the single table named by
 * IgnoreListContract. The database is opened through the IgnoreListDatabaseHelper singleton on
 * each call, and onCreate does no work.
 */
package com.jalvavo.newcleaner.data.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * The ignore list at IgnoreListContract's authority (content://authority/ignore), backed by
 * IgnoreListDatabaseHelper.
 */
public class IgnoreListProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    private String table() {
        return IgnoreListContract.IgnoreListColumns.Companion.getTableName();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // groupBy and having are always null; selection and sort order pass through to SQLite
        // unchanged.
        return IgnoreListDatabaseHelper.getInstance(getContext()).getReadableDatabase()
                .query(table(), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // The directory MIME type is returned for every Uri, including one with an appended id.
        return IgnoreListContract.INSTANCE.getDirMimeType();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = IgnoreListDatabaseHelper.getInstance(getContext()).getWritableDatabase().insert(table(), null, values);
        // SQLiteDatabase.insert returns -1 on failure, which becomes a null Uri. Otherwise the new
        // row id is appended to the given Uri, e.g. .../ignore plus 7 gives .../ignore/7.
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return IgnoreListDatabaseHelper.getInstance(getContext()).getWritableDatabase().delete(table(), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return IgnoreListDatabaseHelper.getInstance(getContext()).getWritableDatabase()
                .update(table(), values, selection, selectionArgs);
    }
}
