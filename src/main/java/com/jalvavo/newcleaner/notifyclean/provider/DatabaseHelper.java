/*
 * Opens "notify_clean.db" at version 1 through one shared helper and creates the three tables
 * defined by NotificationContract when the file is first made.
 */
package com.jalvavo.newcleaner.notifyclean.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The notification cleaner's database with the three tables of NotificationContract.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "notify_clean.db";
    private static final int DB_VERSION = 1;
    private static DatabaseHelper instance;
    private final Context appContext;

    private DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        appContext = context;
    }

    /** One helper per application object. */
    public static synchronized DatabaseHelper getInstance(Context context) {
        // Builds a new helper when none exists or when the application context differs from the
        // one held, so each application object gets its own.
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // MainListColumns.createTableSql() is turned into a String with toString(); the other two
        // builders are passed as they are.
        db.execSQL(NotificationContract.MainListColumns.createTableSql().toString());
        db.execSQL(NotificationContract.PkNotiCountColumns.createTableSql());
        db.execSQL(NotificationContract.PkNotiTimeColumns.createTableSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
