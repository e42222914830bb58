/*
 * Keeps the "JunkApkWhiteList" table of process names in the junk database fetched at
 * construction, reached through getDatabase. insert stores an item's name, title and checked flag,
 * with the flag converted to 1 or 0, and remove deletes rows by exact name. isWhiteListed reports
 * whether a name has any row, and getAll rebuilds every row as an item through parseCursor. Only
 * isWhiteListed guards against a null database.
 */
package com.jalvavo.newcleaner.junk.db.whitelist;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.jalvavo.basemodule.log.Logger;
import com.jalvavo.basemodule.util.SystemUtils;
import com.jalvavo.newcleaner.MyApplication;
import com.jalvavo.newcleaner.junk.db.whitelist.JunkApkWhiteItem;
import com.jalvavo.newcleaner.junk.db.whitelist.JunkDatabase;

import java.util.ArrayList;
import java.util.List;

public class JunkApkWhiteListDao {

    private JunkDatabase database;

    public JunkApkWhiteListDao(){
        this.database = JunkDatabase.getInstance(MyApplication.instance.getContext());
    }

    public JunkDatabase getDatabase(){
        return database;
    }

    /**
     * The query selects only the name column, since only whether a matching row exists decides the
     * result.
     */
    public boolean isWhiteListed(String processName){
        if(getDatabase() == null) {
            return false;
        }
        Cursor cursor = null;
        String sql = "select %s from %s where %s = ?";
        sql = String.format(sql, "process_name", "JunkApkWhiteList", "process_name");
        boolean whiteListed = false;
        try {
            // A null name becomes the string "null" through String.valueOf and is searched for as
            // that text.
            cursor = getDatabase().query(sql, new String[]{String.valueOf(processName)});
            if (cursor != null && cursor.getCount() != 0) {
                // Closing early here is safe because the finally block checks isClosed before
                // closing again.
                cursor.close();
                whiteListed = true;
            }
        }catch (Exception e){
            Logger.logStackTrace(e);
        } finally {
            if(cursor != null && !cursor.isClosed()){
                try {
                    cursor.close();
                } catch (Exception | Error e){
                    Logger.logStackTrace(e);
                }
            }
        }
        return whiteListed;
    }

    /**
     * Fails without writing for a null item or an empty name; the returned row id must be positive
     * to count as success.
     */
    protected boolean insert(JunkApkWhiteItem item){
        if(item != null && !TextUtils.isEmpty(item.getProcessName())) {
            long ret = getDatabase().insert("JunkApkWhiteList", null, toContentValues(item));
            return ret > 0;
        }
        return false;
    }


    protected boolean remove(String processName){
        if(TextUtils.isEmpty(processName)) {
            return false;
        }
        // Returns true only when at least one row matched the exact name and was deleted.
        int ret = getDatabase().delete("JunkApkWhiteList", "process_name=?", new String[]{processName});
        return ret > 0;
    }


    private ContentValues toContentValues(JunkApkWhiteItem itemJunkApk){
        // The boolean flag is stored as an integer: a checked item writes 1 and an unchecked one
        // writes 0.
        int check = 0;
        if(itemJunkApk.isChecked()){
            check = 1;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("process_name", itemJunkApk.getProcessName());
        contentValues.put("title", itemJunkApk.getTitle());
        contentValues.put("checked", check);
        return contentValues;
    }

    /**
     * Any exception is logged and turned into a null result, which callers must tell apart from an
     * empty list.
     */
    public List<JunkApkWhiteItem> getAll(){
        String sql = "select * from %s";
        sql = String.format(sql, "JunkApkWhiteList");
        Cursor cursor = null;
        try {
            cursor = getDatabase().query(sql, null);
            return this.parseCursor(cursor);
        }catch (Exception e){
            Logger.logStackTrace(e);
        }finally {
            SystemUtils.closeQuietly(cursor);
        }
        return null;
    }

    private List<JunkApkWhiteItem> parseCursor(Cursor cursor){
        if(cursor == null){
            return null;
        }
        List<JunkApkWhiteItem> list = new ArrayList<>();
        while (cursor.moveToNext()){
            JunkApkWhiteItem item = new JunkApkWhiteItem();
            // A column the cursor lacks gives index -1 and is skipped, so that field keeps its
            // default.
            int columnId = cursor.getColumnIndex("id");
            if(columnId > -1) {
                item.setId(cursor.getInt(columnId));
            }
            columnId = cursor.getColumnIndex("process_name");
            if(columnId > -1){
                item.setProcessName(cursor.getString(columnId));
            }
            columnId = cursor.getColumnIndex("title");
            if(columnId > -1){
                item.setTitle(cursor.getString(columnId));
            }
            columnId = cursor.getColumnIndex("checked");
            if(columnId > -1){
                // The stored 1 or 0 is read back as an int into the item's checked field.
                item.checked = cursor.getInt(columnId);
            }
            list.add(item);
        }
        cursor.close();
        return list;
    }
}
