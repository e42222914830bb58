/*
 * Reads and writes rows of the ResidualFileWhiteList table through a JunkDatabase instance fetched
 * when the DAO is constructed. Membership checks, inserts and deletes are all keyed on the
 * process_name column, while loadAll maps every row back into WhiteListEntry objects.
 * containsProcess and loadAll log exceptions and return false or null instead of throwing.
 */
package com.jalvavo.newcleaner.junk.db.whitelist;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.jalvavo.basemodule.log.Logger;
import com.jalvavo.basemodule.util.SystemUtils;
import com.jalvavo.newcleaner.MyApplication;
import com.jalvavo.newcleaner.junk.db.whitelist.JunkDatabase;
import com.jalvavo.newcleaner.junk.db.whitelist.WhiteListEntry;

import java.util.ArrayList;
import java.util.List;

public class WhiteListDao {

    private JunkDatabase db;

    public WhiteListDao(){
        // The database handle is fetched once here; only containsProcess checks it for null before
        // use.
        db = JunkDatabase.getInstance(MyApplication.Companion.getCurrentInstance());
    }

    public JunkDatabase getDb(){
        return  db;
    }

    public boolean containsProcess(String processName){
        JunkDatabase database = getDb();
        if(database==null){
            return false;
        }
        boolean success=false;
        Cursor cursor=null;
        try {
            // Table and column names are fixed literals formatted into the text, and only the
            // process name is bound as the ? argument; String.valueOf turns a null name into the
            // text "null" rather than binding null.
            String sql = String.format("select %s from %s where %s = ?", "process_name", "ResidualFileWhiteList", "process_name");
            cursor = database.rawQuery(sql, new String[]{String.valueOf(processName)});
            // Any matching row counts, so duplicate rows for one name still give true.
            if(cursor !=null && cursor.getCount() !=0){
                success=true;
                cursor.close();
            }
            else if(cursor !=null && !cursor.isClosed()){
                cursor.close();
            }
        } catch (Exception e) {
            Logger.logStackTrace(e);
        }finally {
            // Closes a cursor left open when rawQuery or getCount threw partway through the try
            // block.
            if(cursor!=null && !cursor.isClosed()){
                try{
                    cursor.close();
                }catch (Exception e){
                    Logger.logStackTrace(e);
                }catch (Error e){
                    Logger.logStackTrace(e);
                }
            }
        }
        return success;
    }

    protected boolean insert(WhiteListEntry entry) {
        boolean success = false;
        if (entry != null && !TextUtils.isEmpty(entry.getProcessName())) {
            // A null entry or an empty process name skips the write and returns false; otherwise
            // only a positive result from insert counts as success.
            if (db.insert("ResidualFileWhiteList", null, toContentValues(entry)) > 0) {
                success = true;
            }
        }
        return success;
    }

    private ContentValues toContentValues(WhiteListEntry entry) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("process_name", entry.getProcessName());
        contentValues.put("title", entry.getTitle());
        // checked is stored as the entry's field as is, and readEntries reads it back with getInt.
        contentValues.put("checked", entry.checked);
        return contentValues;
    }

    public boolean deleteByProcess(String processName) {
        boolean success = false;
        if (TextUtils.isEmpty(processName)) {
            return false;
        }
        // Removes every row with that name and returns true if at least one was deleted.
        if (db.delete("ResidualFileWhiteList", "process_name=?", new String[]{processName}) > 0) {
            success = true;
        }
        return success;
    }

    public List<WhiteListEntry> loadAll() {
        String sql = String.format("select * from %s", "ResidualFileWhiteList");
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            List<WhiteListEntry> readEntries = readEntries(cursor);
            return readEntries;
        } catch (Exception e) {
            Logger.logStackTrace(e);
            // Null signals a failed query, whereas an empty table yields an empty list.
            return null;
        } finally {
            SystemUtils.closeQuietly(cursor);
        }
    }

    private List<WhiteListEntry> readEntries(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        List<WhiteListEntry> entries = new ArrayList<>();
        while (cursor.moveToNext()) {
            WhiteListEntry entry = new WhiteListEntry();
            // Each column is looked up by name and skipped when absent (index -1), leaving that
            // field at its default; id is read with getInt and widened to long.
            int idIndex = cursor.getColumnIndex("id");
            if (idIndex > -1) {
                entry.setId((long) cursor.getInt(idIndex));
            }
            int nameIndex = cursor.getColumnIndex("process_name");
            if (nameIndex > -1) {
                entry.setProcessName(cursor.getString(nameIndex));
            }
            int titleIndex = cursor.getColumnIndex("title");
            if (titleIndex > -1) {
                entry.setTitle(cursor.getString(titleIndex));
            }
            int checkedIndex = cursor.getColumnIndex("checked");
            if (checkedIndex > -1) {
                entry.checked = cursor.getInt(checkedIndex);
            }
            entries.add(entry);
        }
        // Closes the cursor here, so the closeQuietly call in loadAll then receives an already
        // closed cursor.
        cursor.close();
        return entries;
    }

}
