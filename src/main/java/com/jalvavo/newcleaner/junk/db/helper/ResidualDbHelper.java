/*
 * One lazily built helper on "residual.db", version 1, using the application context. getDatabase
 * opens it writable and turns any failure into null, so callers must check for null. onCreate only
 * makes the four empty tables when the file is first created; this class inserts no rows.
 */
package com.jalvavo.newcleaner.junk.db.helper;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalvavo.newcleaner.MyApplication;

/**
 * The local residual database the leftover scan routes removed packages through (RegularDirRouter):
 * regexrouteinquery maps package-name regexes to route ids; routeinquery holds each route's
 * details, its sub-routes and (dir2) its folder name relative to the storage root; langnamedesc
 * and langnamealert hold the display texts.
 */
public class ResidualDbHelper extends SQLiteOpenHelper {
    private static ResidualDbHelper instance;

    private ResidualDbHelper() {
        super(MyApplication.Companion.getContext(), "residual.db", null, 1);
    }

    /**
     * Synchronized so concurrent first calls share one helper and so one cached database
     * connection.
     */
    public static synchronized ResidualDbHelper getInstance() {
        if (instance == null) {
            instance = new ResidualDbHelper();
        }
        return instance;
    }

    /** The database, or null when it cannot be opened. */
    public SQLiteDatabase getDatabase() {
        try {
            // Opens the database writable even for reads. SQLiteOpenHelper caches the open
            // database, so repeated calls reuse it.
            return getWritableDatabase();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE regexrouteinquery (regexroute TEXT, routeid INTEGER, regexpackages TEXT)");
        // routeid is the key that regexrouteinquery rows point to. dir2 is declared BLOB, not
        // TEXT.
        db.execSQL("CREATE TABLE routeinquery (routeid INTEGER PRIMARY KEY, resulttype INTEGER, cleartype INTEGER, "
                + "filetype INTEGER, media_clean_type INTEGER, langdesc TEXT, debug INTEGER, subroutes TEXT, dir2 BLOB)");
        // "desc" is quoted because DESC is an SQL keyword.
        db.execSQL("CREATE TABLE langnamedesc (_id INTEGER PRIMARY KEY, \"desc\" TEXT)");
        db.execSQL("CREATE TABLE langnamealert (_id INTEGER PRIMARY KEY, \"desc\" TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
