/*
 * Maps LockAppInfo to rows keyed by package name, where a present row means locked and its
 * lock-type column holds the type. insert writes the row through the database helper and then
 * overwrites its type. findByPackage reads the row back, and deleteByPackage removes it.
 */
package com.jalvavo.newcleaner.applock.library.function.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.jalvavo.newcleaner.applock.library.function.db.entity.LockAppInfo;
import com.jalvavo.newcleaner.applock.library.function.db.model.AppInfo;

/**
 * Row access to the AppLockDatabase table by package name.
 */
public class LockAppDao {

    private final AppLockDatabase database;

    public LockAppDao(Context context) {
        database = new AppLockDatabase(context);
    }

    /**
     * Returns null when no row matches. Otherwise it returns a new info marked locked with the
     * stored type, since only locked apps get rows. The cursor is closed on both paths.
     */
    public LockAppInfo findByPackage(String packageName) {
        Cursor cursor = database.db().query(AppLockDatabase.TABLE, new String[]{AppLockDatabase.COL_LOCK_TYPE},
                AppLockDatabase.COL_PACKAGE + " = ?", new String[]{packageName}, null, null, null);
        try {
            if (!cursor.moveToFirst()) return null;
            LockAppInfo info = new LockAppInfo();
            info.setPackageName(packageName);
            info.setLockType(cursor.getInt(0));
            info.setLocked(true);
            return info;
        } finally {
            cursor.close();
        }
    }

    public void deleteByPackage(String packageName) {
        database.deleteApp(packageName);
    }

    public void insert(LockAppInfo info) {
        // Unlocked infos are not stored, because the absence of a row is what marks an app as
        // unlocked.
        if (!info.isLocked()) return;
        AppInfo app = new AppInfo();
        app.setPackageName(info.getPackageName());
        database.insertApp(app);
        // insertApp stores lock type 0; the row keeps this info's type.
        ContentValues values = new ContentValues();
        values.put(AppLockDatabase.COL_LOCK_TYPE, info.getLockType());
        database.db().update(AppLockDatabase.TABLE, values, AppLockDatabase.COL_PACKAGE + " = ?", new String[]{info.getPackageName()});
    }
}
