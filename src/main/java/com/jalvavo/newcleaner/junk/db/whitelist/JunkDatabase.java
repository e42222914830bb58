/*
 * One lazily built helper over "junk_whitelist.db"; its first creation makes three tables of the
 * same shape. Reads go through the readable database, and inserts and deletes through the writable
 * one. rawQuery and query make the same call.
 */
package com.jalvavo.newcleaner.junk.db.whitelist;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The junk clean's white lists: app caches, leftover folders and APK files the scan leaves alone.
 */
public class JunkDatabase extends SQLiteOpenHelper {
    /**
     * Adding a name here only creates its table on a fresh install: onCreate runs once, and
     * onUpgrade does nothing at version 1.
     */
    private static final String[] TABLES = {"ResidualFileWhiteList", "CacheWhiteList", "JunkApkWhiteList"};
    private static JunkDatabase instance;

    private JunkDatabase(Context context) {
        super(context.getApplicationContext(), "junk_whitelist.db", null, 1);
    }

    /**
     * Uses the application context, so any context may be passed; only the first call's context is
     * used.
     */
    public static synchronized JunkDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new JunkDatabase(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : TABLES) {
            // process_name is UNIQUE, so inserting a name already listed fails, and insert then
            // returns -1 instead of throwing.
            db.execSQL("CREATE TABLE " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "process_name TEXT UNIQUE, title TEXT, checked INTEGER)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Cursor rawQuery(String sql, String[] args) {
        // The caller owns the returned Cursor and must close it.
        return getReadableDatabase().rawQuery(sql, args);
    }

    public Cursor query(String sql, String[] args) {
        return rawQuery(sql, args);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return getWritableDatabase().insert(table, nullColumnHack, values);
    }

    /**
     * Returns the number of rows removed; a null where clause deletes every row of the table.
     */
    public int delete(String table, String where, String[] args) {
        return getWritableDatabase().delete(table, where, args);
    }
}
