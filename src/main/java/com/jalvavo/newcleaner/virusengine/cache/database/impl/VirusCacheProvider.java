/*
 * Exposes one SQLite table through the ContentProvider interface. Every operation ignores the Uri
 * and works directly on the table, passing selections through unchanged. The helper is created in
 * onCreate and opens the database only on the first query or write.
 */
package com.jalvavo.newcleaner.virusengine.cache.database.impl;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The viruscaches table behind VirusEngine2.getViruscachesUri(): one row a cache key, the entry as
 * JSON. An insert replaces the row with the same key.
 */
public class VirusCacheProvider extends ContentProvider {
    static final String TABLE = "viruscaches";
    static final String COLUMN_KEY = "cache_key";
    static final String COLUMN_JSON = "entry";

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // The schema is version 1 and onUpgrade is empty, so raising the version would run no
        // migration and keep the old table as it is.
        helper = new SQLiteOpenHelper(getContext(), "virus_caches.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // cache_key is UNIQUE NOT NULL, and that is what lets insert replace an existing
                // row instead of adding a second one.
                db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + COLUMN_KEY + " TEXT UNIQUE NOT NULL, " + COLUMN_JSON + " TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/viruscaches";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // CONFLICT_REPLACE deletes the clashing row and inserts a new one, so a replaced entry
        // gets a fresh _id; -1 means the insert failed, and then null is returned.
        long id = helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
    }
}
