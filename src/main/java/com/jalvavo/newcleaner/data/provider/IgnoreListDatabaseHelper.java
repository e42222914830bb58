package com.jalvavo.newcleaner.data.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalvavo.basemodule.log.LogUtils;

public class IgnoreListDatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "DatabaseOpenHelper";
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade on the next open, which drops and
     * recreates the table, so every stored row is lost.
     */
    private static final int databaseVersion = 1;
    private static final String databaseName = "ignore_list.db";

    /**
     * Built on the first getInstance call; no shown code ever resets it.
     */
    private static IgnoreListDatabaseHelper instance;

    private IgnoreListDatabaseHelper(Context context) {
        super(context, databaseName, null, databaseVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtils.d2(TAG, "DatabaseHelper  onCreate");
        db.execSQL(IgnoreListContract.IgnoreListColumns.Companion.createTableSql().toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtils.w("rain", "onUpgrade oldVersion=" + oldVersion + " newVersion = " +
                newVersion);
        // endTransaction in the finally block always runs, so a failure in either statement rolls
        // back both rather than leaving the table dropped; the exception is printed, not rethrown.
        try {
            db.beginTransaction();
            db.execSQL("DROP TABLE IF EXISTS " + IgnoreListContract.IgnoreListColumns.Companion
                    .getTableName());
            db.execSQL(IgnoreListContract.IgnoreListColumns.Companion.createTableSql().toString());
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

    }

    protected String[] getColumnNames(SQLiteDatabase db, String table) {
        String[] retStr = null;
        Cursor cursor = null;
        try {
            // table is concatenated into the statement text, so it must be a bare table name.
            cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
            if (null == cursor) {
                return retStr;
            }
            int columnIndex = cursor.getColumnIndex("name");
            if (-1 == columnIndex) {
                return retStr;
            }
            int index = 0;
            // The array is sized from the row count so each row fills one slot, e.g. a table with
            // columns _id and pkg gives a two-element array.
            retStr = new String[cursor.getCount()];
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                retStr[index] = cursor.getString(columnIndex);
                index++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return retStr;
    }

    /**
     * Lazy creation happens under the class lock so concurrent first callers get the same helper;
     * only the first caller's context is used to build it.
     */
    public static IgnoreListDatabaseHelper getInstance(Context context) {
        synchronized (IgnoreListDatabaseHelper.class) {
            if (null == instance) {
                instance = new IgnoreListDatabaseHelper(context);
            }
            return instance;
        }
    }
}
