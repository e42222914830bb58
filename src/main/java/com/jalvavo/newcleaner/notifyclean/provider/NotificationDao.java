/*
 * Wraps ContentResolver calls for three tables: the main list of captured notifications, a
 * per-package notification count and a per-package record of notification times. Each method
 * catches its own exceptions, prints them and returns 0, false, null or an empty list, so a caller
 * cannot tell a failure from an empty result. Methods that read single values close their cursors
 * in finally, while queryAll hands its open cursor to the caller. queryTopPkgs and shouldNotify
 * read and store settings through NotifyCleanChecker. queryTopPkgs also looks up icons through
 * NotifyCleanEngine and removes packages that have none from both per-package tables.
 */
package com.jalvavo.newcleaner.notifyclean.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.jalvavo.newcleaner.notifyclean.NotifyCleanEngine;
import com.jalvavo.newcleaner.notifyclean.modle.NtInfoItem;
import com.jalvavo.newcleaner.notifyclean.modle.PkgCountItem;
import com.jalvavo.newcleaner.notifyclean.modle.AppIconInfo;
import com.jalvavo.newcleaner.notifyclean.util.NotifyCleanChecker;
import com.jalvavo.newcleaner.notifyclean.provider.dao.NotificationDataSource;

import java.util.ArrayList;

public class NotificationDao implements NotificationDataSource{


    private ContentResolver resolver = null;
    private Context context;

    public NotificationDao(Context context){

        // resolver is always null when the constructor runs, so this check always passes and both
        // fields are always set.
        if(resolver == null){
            resolver = context.getContentResolver();
            // Stores the application context, which queryTopPkgs passes to NotifyCleanChecker to
            // read and save its rotation position.
            this.context = context.getApplicationContext();
        }
    }


    /**
     * Deletes every main-list row with this map key, since the key is not unique, and returns the
     * deleted row count, or 0 on error. This is the only synchronized method in the class.
     */
    @Override
    public synchronized int deleteByMapKey(String key) {
        int delRows = 0;
        try {
            delRows = resolver.delete(
                    NotificationContract.CONTENT_URI,
                    NotificationContract.MainListColumns.COLUMN_MAP_KEY + "=?",
                    new String[] {key}
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        return delRows;
    }


    @Override
    public int deleteAll() {
        int delRows = 0;
        try {
            // A null selection removes every row of the main table.
            delRows = resolver.delete(
                    NotificationContract.CONTENT_URI,
                    null,
                    null
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        return delRows;
    }

    /**
     * Removes only main-list rows for the package. The count and time tables are cleared
     * separately, by removePkg.
     */
    @Override
    public int deleteByPkgName(String pkgName) {
        int delRows = 0;
        try {
            delRows = resolver.delete(
                    NotificationContract.CONTENT_URI,
                    NotificationContract.MainListColumns.COLUMN_PKG_NAME + "=?",
                    new String[] {pkgName}
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        return delRows;
    }

    /**
     * Holds only the fields that can change over a notification's life. insertOrUpdate adds the
     * notification id, map key and package name only on its insert path, so an update never
     * rewrites them.
     */
    private ContentValues toContentValues(NtInfoItem item){
        ContentValues values = new ContentValues();
        values.put(NotificationContract.MainListColumns.COLUMN_TITLE, item.getTitle());
        values.put(NotificationContract.MainListColumns.COLUMN_TEXT, item.getText());
        values.put(NotificationContract.MainListColumns.COLUMN_POST_TIME, item.getPostTime());
        values.put(NotificationContract.MainListColumns.COLUMN_TAG, item.getTag());
        values.put(NotificationContract.MainListColumns.COLUMN_KEY, item.getKey());
        // Read state is stored as 1 or 0, which matches the value markAllRead selects on.
        values.put(NotificationContract.MainListColumns.COLUMN_READ, item.isRead() ? 1 : 0);
        return values;
    }

    @Override
    public int insertOrUpdate(Object object) {
        try {
            if (object == null || !(object instanceof NtInfoItem)) {
                return 0;
            }
            NtInfoItem item = (NtInfoItem) object;
            ContentValues values = toContentValues(item);

            /*
            * 如果存在更新，不存在增加
            * 更新
            * */
            int update = resolver.update(
                    NotificationContract.CONTENT_URI,
                    values,
                    NotificationContract.MainListColumns.COLUMN_MAP_KEY + "=?",
                    new String[]{item.getMapKey()}
            );

            if (update > 0) {
                return update;
            }

            // Reached only when no row matched. Adds the identity columns, and the schema requires
            // the map key and package name among them.
            values.put(NotificationContract.MainListColumns.COLUMN_NT_ID, item.getId());
            values.put(NotificationContract.MainListColumns.COLUMN_MAP_KEY, item.getMapKey());
            values.put(NotificationContract.MainListColumns.COLUMN_PKG_NAME, item.getPkgName());

            //增加
            Uri uri = resolver.insert(
                    NotificationContract.CONTENT_URI,
                    values
            );

            // On success the provider returns /main/<rowId>, so a URI without an id segment is
            // treated as failure. An exception thrown by the insert is caught below and also
            // yields 0.
            if (uri == null || TextUtils.isEmpty(uri.getLastPathSegment())) {
                return 0;
            }

            return 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public Cursor queryAll() {
        Cursor cursor = null;
        try {
            cursor = resolver.query(
                    NotificationContract.CONTENT_URI,
                    null,
                    null,
                    null,
                    NotificationContract.MainListColumns.COLUMN_POST_TIME + " desc"

            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    public int queryPkgCount(String pkgName) {
        Cursor cursor = null;
        try {
            cursor = resolver.query(NotificationContract.PkNotiCountColumns.CONTENT_URI,
                    null,
                    NotificationContract.PkNotiCountColumns.COLUMN_PKG_NAME + " = ?",
                    new String[]{pkgName},
                    null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Reads only the first matching row. Returns 0 when the package has no row.
                return cursor.getInt(cursor.getColumnIndex(NotificationContract.PkNotiCountColumns.COLUMN_COUNT));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Clears the package from both the count and the time tables. The separate try blocks let the
     * second delete run even if the first one throws.
     */
    public void removePkg(String pkgName) {
        try {
            resolver.delete(
                    NotificationContract.PkNotiCountColumns.CONTENT_URI,
                    NotificationContract.PkNotiCountColumns.COLUMN_PKG_NAME + " = ?",
                    new String[]{pkgName});
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            resolver.delete(
                    NotificationContract.PkNotiTimeColumns.CONTENT_URI,
                    NotificationContract.PkNotiTimeColumns.COLUMN_PKG_NAME + " = ?",
                    new String[]{pkgName});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Increments by reading and then writing. An existing row's count goes, say, from 4 to 5
     * through an update, and a package with no row gets a new row with count 1. A null cursor
     * leaves the tables unchanged.
     */
    public void increaseCount(String pkgName, long startTime) {
        Cursor c = null;
        try {
            ContentValues values = new ContentValues();
            c = resolver.query(NotificationContract.PkNotiCountColumns.CONTENT_URI,
                    new String[]{NotificationContract.PkNotiCountColumns.COLUMN_COUNT},
                    NotificationContract.PkNotiCountColumns.COLUMN_PKG_NAME + " = ?",
                    new String[]{pkgName},
                    null);
            if (c != null) {
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    int count = c.getInt(c.
                                    getColumnIndex(NotificationContract.PkNotiCountColumns.
                                            COLUMN_COUNT)) + 1;
                    values.put(NotificationContract.PkNotiCountColumns.COLUMN_COUNT, count);
                    resolver.update(NotificationContract.PkNotiCountColumns.CONTENT_URI,
                            values,
                            NotificationContract.PkNotiCountColumns.COLUMN_PKG_NAME + " = ?",
                            new String[]{pkgName});
                } else {
                    values.put(NotificationContract.PkNotiCountColumns.COLUMN_PKG_NAME, pkgName);
                    values.put(NotificationContract.PkNotiCountColumns.COLUMN_COUNT, 1);
                    resolver.insert(NotificationContract.PkNotiCountColumns.CONTENT_URI, values);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

    }

    public boolean saveTimeRecord(String pkgName, long time) {
        Cursor c = null;
        try {
            // The time is passed as decimal text for the equality match, so 1000 becomes "1000".
            c = resolver.query(NotificationContract.PkNotiTimeColumns.CONTENT_URI, null, NotificationContract.PkNotiTimeColumns.COLUMN_PKG_NAME + " =? and " + NotificationContract.PkNotiTimeColumns.COLUMN_TIME + " =?", new String[]{pkgName, time + ""}, null);
            // Inserts only when this exact package and time pair is absent. Saving (pkg, 1000)
            // twice adds one row, and the second call returns false. A true result means the
            // insert was attempted.
            if (c == null || c.getCount() <= 0) {
                ContentValues values = new ContentValues();
                values.put(NotificationContract.PkNotiTimeColumns.COLUMN_PKG_NAME, pkgName);
                values.put(NotificationContract.PkNotiTimeColumns.COLUMN_TIME, time);
                resolver.insert(NotificationContract.PkNotiTimeColumns.CONTENT_URI, values);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return false;
    }

    public ArrayList<PkgCountItem> queryTopPkgs() {
        ArrayList<PkgCountItem> pkgs = new ArrayList<>();
        Cursor c = null;
        try {
            c = resolver.query(
                    NotificationContract.PkNotiCountColumns.CONTENT_URI,
                    new String[]{NotificationContract.PkNotiCountColumns.COLUMN_PKG_NAME, NotificationContract.PkNotiCountColumns.COLUMN_COUNT},
                    null, null, NotificationContract.PkNotiCountColumns.COLUMN_COUNT + " DESC");
            if (c != null && c.getCount() > 0) {
                int lastPosition = NotifyCleanChecker.getLastPosition(context);
                // With fewer than 3 ranked packages, all of them are returned. Otherwise two are
                // picked per call, continuing from the position saved by the previous call, so
                // repeated calls rotate through the ranking.
                if(c.getCount() >= 3){
                    // A saved position is used only when rows remain after it; -1, or a position
                    // on the last row, starts again from the top. Example with 5 rows and saved
                    // position 1: the cursor is set to row 1, and moveToNext then reads rows 2 and
                    // 3.
                    if(lastPosition != -1 && c.getCount() > lastPosition + 1){
                        c.moveToPosition(lastPosition);
                    }
                    boolean extraMove = false;
                    while (c.moveToNext()) {
                        PkgCountItem result = new PkgCountItem();
                        result.setPkgName(c.getString(c.getColumnIndex(NotificationContract.PkNotiCountColumns.COLUMN_PKG_NAME)));
                        result.setCount(c.getInt(c.getColumnIndex(NotificationContract.PkNotiCountColumns.COLUMN_COUNT)));
                        // A package with no icon info is deleted from both per-package tables and
                        // skipped, so it does not count toward the two picks.
                        AppIconInfo icon = NotifyCleanEngine.getQueryInstance().getPkgSetting(result.getPkgName());
                        if (icon == null) {
                            removePkg(result.getPkgName());
                        } else {
                            result.setIcon(icon.getIcon());
                            pkgs.add(result);
                        }

                        if(pkgs.size() == 2){
                            // Saves the row of the second pick, and the next call starts after it.
                            NotifyCleanChecker.saveLastPosition(context,c.getPosition());
                            break;
                        }else{
                            if (c.isLast()){
                                if(extraMove){
                                    break;
                                }else{
                                    // Wraps at most once: position -1 makes the next moveToNext
                                    // land on row 0. With 5 rows and saved position 3, row 4 is
                                    // taken, the cursor wraps, row 0 is taken and 0 is saved.
                                    // Reaching the last row a second time ends the loop with fewer
                                    // than two picks.
                                    c.moveToPosition(-1);
                                    extraMove = true;
                                }
                            }
                        }
                    }
                }else{
                    // Handles each row the same way, but without the rotation or the two-item
                    // limit.
                    while (c.moveToNext()){
                        PkgCountItem result = new PkgCountItem();
                        result.setPkgName(c.getString(c.getColumnIndex(NotificationContract.PkNotiCountColumns.COLUMN_PKG_NAME)));
                        result.setCount(c.getInt(c.getColumnIndex(NotificationContract.PkNotiCountColumns.COLUMN_COUNT)));
                        AppIconInfo icon = NotifyCleanEngine.getQueryInstance().getPkgSetting(result.getPkgName());
                        if (icon == null) {
                            removePkg(result.getPkgName());
                        } else {
                            result.setIcon(icon.getIcon());
                            pkgs.add(result);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return pkgs;
    }

    /**
     * Decides whether the package has posted enough notifications recently to be reported, after
     * two global gates read from NotifyCleanChecker.
     */
    public boolean shouldNotify(Context context, String pkgName) {
        if(NotifyCleanChecker.isPaused(context)){
            return false;
        }


        if(!NotifyCleanChecker.isForceNotify(context)){

            //2.判断是否 当前时间 - 上次不要打扰(全局) 时间 >= 不要打扰时间间隔
            long lastExecuteTime = NotifyCleanChecker.getLastNotifyTime(context);

            // Unless forced, a call within the interval since the last notify time is blocked.
            // Equality also blocks, so with a 60000 ms interval a call exactly 60000 ms later
            // returns false.
            if(System.currentTimeMillis() - lastExecuteTime <= NotifyCleanChecker.getNotifyInterval(context)){
                return false;
            }
        }

        Cursor cursor = null;
        try {
            cursor = resolver.query(
                    NotificationContract.PkNotiTimeColumns.CONTENT_URI,
                    null,
                    NotificationContract.PkNotiTimeColumns.COLUMN_PKG_NAME + "=?",
                    new String[]{pkgName},
                    NotificationContract.PkNotiTimeColumns.COLUMN_TIME  +" DESC"
            );

            int maxCount = NotifyCleanChecker.getMaxCount(context);

            // With fewer than maxCount time records, the package cannot reach the threshold.
            if(cursor == null || cursor.getCount() < maxCount){
                return false;
            }

            // The times are sorted newest first, so position maxCount-1 holds the maxCount-th
            // newest record.
            cursor.moveToPosition(maxCount -1);

            long lastTime = cursor.getLong(cursor.getColumnIndex(NotificationContract.PkNotiTimeColumns.COLUMN_TIME));

            // Returns true when that record lies inside the window, meaning at least maxCount
            // records fall within it. Example: maxCount 3, window 60000, now 120000, times 100000,
            // 90000 and 70000; 120000 - 70000 = 50000 is within 60000, so the result is true.
            if (System.currentTimeMillis() - lastTime <= NotifyCleanChecker.getTimeWindow(context)) {
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }

        return false;

    }

    public int markAllRead() {

        ContentValues values = new ContentValues();
        // Only rows stored as unread (0) are changed, so the return value counts rows newly marked
        // as read. Rows whose read value is NULL are not matched.
        values.put(NotificationContract.MainListColumns.COLUMN_READ, 1);
        int updateCount = 0;
        try {
            updateCount = resolver.update(
                    NotificationContract.CONTENT_URI,
                    values,
                    NotificationContract.MainListColumns.COLUMN_READ + "=? ",
                    new String[]{String.valueOf(0)}
            );
        } catch (Exception e) {
            e.printStackTrace();
        }

        return updateCount;
    }

    /**
     * Works like queryPkgCount, but returns 0 at once for a null or empty name. The literal PKName
     * equals COLUMN_PKG_NAME, and moveToNext from the initial position lands on the first row.
     */
    public int queryPkgCountBound(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return 0;
        }
        Cursor cursor = null;
        try {
            cursor = resolver.query(NotificationContract.PkNotiCountColumns.CONTENT_URI, null, "PKName=?", new String[]{pkgName}, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToNext();
                return cursor.getInt(cursor.getColumnIndex(NotificationContract.PkNotiCountColumns.COLUMN_COUNT));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return 0;
    }
}
