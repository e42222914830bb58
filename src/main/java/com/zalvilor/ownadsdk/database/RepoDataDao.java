/*
 * Keeps report event strings in one SQLite table and hands them out in batches ordered by id. save
 * appends a row, and getRepoJson reads up to number rows after a given id and wraps them with base
 * fields. Its lastId is the largest id read, so delete(startId, lastId) with the same starting id
 * removes exactly that batch while rows saved later stay. Database errors are swallowed, making a
 * call a no-op or a null result.
 */
package com.zalvilor.ownadsdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zalvilor.ownadsdk.utils.L;
import com.zalvilor.ownadsdk.utils.Tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepoDataDao {
    private SQLiteDatabase db;
    private static RepoDataDao dao;
    private static final String TABLE_NAME = "repodata";
    static final String DDL = "create table " + TABLE_NAME +
            " (" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "data TEXT" +
            ")";
    static final String DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;

    /**
     * If opening the database fails, db stays null and every method returns early instead of
     * throwing.
     */
    private RepoDataDao(Context context) {
        try {
            DBHelper  dbHelper = DBHelper.getInstance(context);
             db = dbHelper.getWritableDatabase();
        } catch (Throwable e) {
        }
    }

    public static  RepoDataDao getInstance(Context context){
        if(dao==null){
            synchronized (RepoDataDao.class) {
                if(dao==null){
                    dao = new RepoDataDao(context);
                }
            }
        }
        return dao;
    }

    /**
     * Silently drops a null context or empty data, and an insert error loses the event without
     * notice.
     */
    public void save(Context context,String data) {
        if (db == null)
            return;
        if(context==null||TextUtils.isEmpty(data))
            return;
        L.i("repoAdEvent db save : "+data);
        ContentValues contents = new ContentValues();
        contents.put("data",data);
        try {
            db.insert(TABLE_NAME, null, contents);
        } catch (Throwable e) {
        }
    }


    /**
     * Returns null when db is missing, when no row lies above id, or when any stored row fails to
     * parse as JSON. Example: id 10, number 50 and stored rows 11 to 14 give a data array of four
     * objects and lastId 14.
     */
    public JSONObject getRepoJson(Context context,long id,int number) {
        L.i("repoAdEvent db getRepoJson  id>"+id+ "  number="+number);
        if (db == null)
            return null;
        Cursor cursor=null;
        JSONArray arr = new JSONArray();
        JSONObject dep =null;
        try {
            // LIMIT 0,number skips nothing and returns at most number rows, and ascending order
            // makes the last row read the highest id.
            cursor = db.query(TABLE_NAME, null, "id>?", new String[]{id+""}, null, null, "id ASC","0,"+number);
            if(cursor.getCount()>0){
                int max = 0;
                cursor.moveToFirst();
                do {
                    JSONObject obj = new JSONObject(cursor.getString(cursor.getColumnIndex("data")));
                    max++;
                    arr.put(obj);
                    id = cursor.getLong(cursor.getColumnIndex("id"));
                } while (cursor.moveToNext()&&!cursor.isAfterLast());
                dep = Tools.getRepoBaseJson(context);
                try {
                    L.i("repoAdEvent db getRepoJson find number="+arr.length()+",total count="+max);
                    dep.put("data",arr);
                    dep.put("lastId",id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else {
                L.i("repoAdEvent db getRepoJson find number=0");
            }
        } catch (Throwable e) {
            dep = null;
        }finally {
            if(cursor!=null){
                cursor.close();
            }
        }
        return dep;
    }

    /**
     * Removes ids in (startId, lastId]: delete(10, 14) removes rows 11 to 14 and keeps row 15.
     */
    public void delete(long startId, long lastId) {
        if (db == null)
            return;
        L.i("repoAdEvent db delete  startId>"+startId+ "  lastId<="+lastId);
        try {
            db.delete(TABLE_NAME, "id>? and id<=?", new String[]{startId + "", lastId + ""});
        } catch (Throwable e) {
        }
    }
}
