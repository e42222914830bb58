/*
 * Serves the main notification table to content resolvers, sending each URI through a UriMatcher
 * that accepts the /main collection and the /main/<number> single-row form under the top-level
 * authority. onCreate sets both the matcher and the DatabaseHelper singleton, so every other
 * method depends on it having run. Insert accepts only the collection URI. Query, delete and
 * update also accept the row form, where the id taken from the path is added to the WHERE clause.
 * Inserts, deletes and updates notify observers, and query registers each returned cursor for
 * change notifications on its URI.
 */
package com.jalvavo.newcleaner.notifyclean.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.HashMap;

public class NotificationListProvider extends ContentProvider{

    private static final  int MATCH_MAIN = 1;
    private static final int MATCH_MAIN_ID = 2;

    private DatabaseHelper dbHelper;

    /**
     * Maps each main-list column to itself. Once given to SQLiteQueryBuilder, it limits queries to
     * these columns, and a null projection selects all of them.
     */
    private static HashMap<String,String> PROJECTION_MAP = new HashMap<String,String>();

    static {
        PROJECTION_MAP.put(NotificationContract.MainListColumns.COLUMN_ID,NotificationContract.MainListColumns.COLUMN_ID);
        PROJECTION_MAP.put(NotificationContract.MainListColumns.COLUMN_MAP_KEY,NotificationContract.MainListColumns.COLUMN_MAP_KEY);
        PROJECTION_MAP.put(NotificationContract.MainListColumns.COLUMN_NT_ID,NotificationContract.MainListColumns.COLUMN_NT_ID);
        PROJECTION_MAP.put(NotificationContract.MainListColumns.COLUMN_PKG_NAME,NotificationContract.MainListColumns.COLUMN_PKG_NAME);
        PROJECTION_MAP.put(NotificationContract.MainListColumns.COLUMN_TITLE,NotificationContract.MainListColumns.COLUMN_TITLE);
        PROJECTION_MAP.put(NotificationContract.MainListColumns.COLUMN_TEXT,NotificationContract.MainListColumns.COLUMN_TEXT);
        PROJECTION_MAP.put(NotificationContract.MainListColumns.COLUMN_POST_TIME,NotificationContract.MainListColumns.COLUMN_POST_TIME);
        PROJECTION_MAP.put(NotificationContract.MainListColumns.COLUMN_TAG,NotificationContract.MainListColumns.COLUMN_TAG);
        PROJECTION_MAP.put(NotificationContract.MainListColumns.COLUMN_KEY,NotificationContract.MainListColumns.COLUMN_KEY);
        PROJECTION_MAP.put(NotificationContract.MainListColumns.COLUMN_READ,NotificationContract.MainListColumns.COLUMN_READ);
    }

    private UriMatcher uriMatcher;
    @Override
    public boolean onCreate() {

        dbHelper = DatabaseHelper.getInstance(getContext());
        // NO_MATCH makes match return -1 for any URI not added below, and the switch statements
        // treat that value as unknown.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(NotificationContract.AUTHORITY,NotificationContract.PATH_MAIN,MATCH_MAIN);
        uriMatcher.addURI(NotificationContract.AUTHORITY,NotificationContract.PATH_MAIN + "/#",MATCH_MAIN_ID);

        return true;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {

        switch (uriMatcher.match(uri)){
            case MATCH_MAIN:
                return NotificationContract.MIME_TYPE_DIR;
            case MATCH_MAIN_ID:
                return NotificationContract.MIME_TYPE_ITEM;
            default:
                // An unknown URI throws here rather than returning null.
                throw new RuntimeException("Unkown Uri :" + uri);
        }
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        switch (uriMatcher.match(uri)){
            case MATCH_MAIN:
                queryBuilder.setTables(NotificationContract.MainListColumns.TABLE_NAME);
                queryBuilder.setProjectionMap(PROJECTION_MAP);
                break;
            case MATCH_MAIN_ID:
                queryBuilder.setTables(NotificationContract.MainListColumns.TABLE_NAME);
                queryBuilder.setProjectionMap(PROJECTION_MAP);
                // For /main/42, getPathSegments is [main, 42], so index 1 holds the id and the
                // restriction becomes _id=42. The builder combines it with any selection the
                // caller passes.
                queryBuilder.appendWhere(NotificationContract.MainListColumns.COLUMN_ID + "=" + uri.getPathSegments().get(1));
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        Cursor c = queryBuilder.query(
                dbHelper.getReadableDatabase(),
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder
        );

        // Lets the cursor learn of later changes to this URI, which the notifyChange calls in
        // insert, delete and update trigger.
        c.setNotificationUri(getContext().getContentResolver(),uri);
        return c;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        ContentValues insertValues;

        if (values != null) {
            // Copies the caller's values; a null argument becomes an empty set.
            insertValues = new ContentValues(values);
        } else {
            insertValues = new ContentValues();
        }

        switch (uriMatcher.match(uri)){
            case MATCH_MAIN:
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // The empty nullColumnHack matters only for an empty value set. Without a map key and
        // package name, the NOT NULL constraints make the insert return -1.
        long rowId = db.insert(NotificationContract.MainListColumns.TABLE_NAME, "", insertValues);

        // A positive row id means success. The returned URI, for example /main/15, is the one the
        // data-access class checks for a last path segment.
        if (rowId > 0) {
            Uri notiUri = ContentUris.withAppendedId(uri, rowId);
            getContext().getContentResolver().notifyChange(notiUri, null);
            return notiUri;
        }

        // A failed insert surfaces as an exception, not as a null URI.
        throw new SQLException("Failed to insert row into :" + uri);
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int count;
        switch (uriMatcher.match(uri)){
            case MATCH_MAIN:
                count = db.delete(NotificationContract.MainListColumns.TABLE_NAME,selection,selectionArgs);
                break;
            case MATCH_MAIN_ID:
                String noti_id = uri.getPathSegments().get(1);

                // For /main/7 with selection nt_read=?, this builds _id=7 AND (nt_read=?). The
                // parentheses keep an OR in the caller's selection from escaping the id
                // restriction.
                String selectionId = NotificationContract.MainListColumns.COLUMN_ID + "=" + noti_id
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");

                count = db.delete(NotificationContract.MainListColumns.TABLE_NAME,selectionId,selectionArgs);

                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Notifies even when no row was deleted, using the URI the caller passed.
        getContext().getContentResolver().notifyChange(uri,null);

        return count;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        int count;

        switch (uriMatcher.match(uri)){
            case MATCH_MAIN:
                count = db.update(NotificationContract.MainListColumns.TABLE_NAME,values,selection,selectionArgs);
                break;
            case MATCH_MAIN_ID:
                String noti_id = uri.getPathSegments().get(1);
                count = db.update(
                        NotificationContract.MainListColumns.TABLE_NAME,
                        values,
                        NotificationContract.MainListColumns.COLUMN_ID + "=" + noti_id + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""),
                        selectionArgs
                );
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Unlike delete, this always notifies the collection URI, so observers of the whole list
        // also hear about single-row updates.
        getContext().getContentResolver().notifyChange(NotificationContract.CONTENT_URI,null);

        return count;
    }
}
