/*
 * Wraps one SQLiteOpenHelper shared by every instance, so any number of AppLockDatabase or
 * LockAppDao objects use the same connection. Reads return fresh lists built from the table.
 * Writes go to SQLite first and are then mirrored into MonitorImpl, but only when it has been
 * created.
 */
package com.jalvavo.newcleaner.applock.library.function.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalvavo.newcleaner.applock.library.function.db.model.AppInfo;
import com.jalvavo.newcleaner.applock.library.lock.service.monitor.MonitorImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * The locked-app store: one table, also read and written through LockAppDao. Each change is handed
 * to the running monitor (which reads the whole table when it starts).
 */
public class AppLockDatabase {

    static final String TABLE = "locked_apps";
    static final String COL_PACKAGE = "package_name";
    static final String COL_NAME = "app_name";
    static final String COL_LOCK_TYPE = "lock_type";

    /**
     * Static and created once, with the application context, by whichever constructor runs first;
     * contexts passed later are ignored.
     */
    private static Helper helper;

    public AppLockDatabase(Context context) {
        // The class lock keeps two threads that construct at once from making two helpers.
        synchronized (AppLockDatabase.class) {
            if (helper == null) {
                helper = new Helper(context.getApplicationContext());
            }
        }
    }

    SQLiteDatabase db() {
        // SQLiteOpenHelper creates the table on first use and hands back the same open database
        // afterwards.
        return helper.getWritableDatabase();
    }

    public void initialize() {
        // Opening the database early creates the file and table before the first query needs them.
        db();
    }

    public List<AppInfo> getLockedApps() {
        List<AppInfo> apps = new ArrayList<>();
        Cursor cursor = db().query(TABLE, new String[]{COL_PACKAGE, COL_NAME}, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                AppInfo app = new AppInfo();
                app.setPackageName(cursor.getString(0));
                app.setAppName(cursor.getString(1));
                // Every stored row is a locked app, so the flag is set on each. lock_type is not
                // read here.
                app.setLocked(true);
                apps.add(app);
            }
        } finally {
            cursor.close();
        }
        return apps;
    }

    public List<String> getLockedPackages() {
        List<String> packages = new ArrayList<>();
        for (AppInfo app : getLockedApps()) packages.add(app.getPackageName());
        return packages;
    }

    /** Returns the app, or null when it could not be stored. */
    public AppInfo insertApp(AppInfo app) {
        ContentValues values = new ContentValues();
        values.put(COL_PACKAGE, app.getPackageName());
        values.put(COL_NAME, app.getAppName());
        values.put(COL_LOCK_TYPE, 0);
        // The package name is the primary key, so inserting a package already stored replaces its
        // row instead of failing. The lock type is always written as 0.
        if (db().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE) == -1) {
            return null;
        }
        if (MonitorImpl.getIns().isCreated()) {
            // Calls removeLock before addLock, so the monitor gets the same pair of calls whether
            // the row is new or replaced.
            MonitorImpl.getIns().removeLock(app.getPackageName());
            MonitorImpl.getIns().addLock(app.getPackageName());
        }
        return app;
    }

    public void insert(AppInfo app) {
        insertApp(app);
    }

    public boolean deleteApp(String packageName) {
        boolean deleted = db().delete(TABLE, COL_PACKAGE + " = ?", new String[]{packageName}) > 0;
        // The monitor drops the lock even when no row matched; the return value reports only
        // whether a row was deleted.
        if (MonitorImpl.getIns().isCreated()) MonitorImpl.getIns().removeLock(packageName);
        return deleted;
    }

    public void remove(String packageName) {
        deleteApp(packageName);
    }

    private static class Helper extends SQLiteOpenHelper {

        Helper(Context context) {
            super(context, "applock.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // One row per package: the package name is unique, and the app name and an integer
            // lock type go with it.
            db.execSQL("CREATE TABLE " + TABLE + " (" + COL_PACKAGE + " TEXT PRIMARY KEY, "
                    + COL_NAME + " TEXT, " + COL_LOCK_TYPE + " INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
