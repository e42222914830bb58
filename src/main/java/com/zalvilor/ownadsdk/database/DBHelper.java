/*
 * Opens the SQLite database that holds the ad event rows, through one helper object per process.
 * getInstance works out the current process name, passes it through Utils.stringToMD5 and builds
 * the file name from it, so each process of the app writes its own database file. onCreate creates
 * the single table whose statement RepoDataDao defines.
 */
package com.zalvilor.ownadsdk.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.zalvilor.ownadsdk.utils.Utils;

import java.io.IOException;

public class DBHelper extends SQLiteOpenHelper {
    private static DBHelper instance;
    private static final String DATABASE_NAME = "hk_own_ad.db";
    private static final int DATABASE_VERSION = 1;

    private DBHelper(Context context,String dbName) {
        super(context, dbName, null, DATABASE_VERSION);
    }

    /**
     * The process name lookup falls back from Utils.getProcessName(context, pid) to the
     * no-argument Utils.getProcessName and then to the package name, so pn ends up empty only if
     * all three give nothing.
     */
    public static DBHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (DBHelper.class) {
                if (instance == null) {
                    int pid = android.os.Process.myPid();
                    String pn = "";
                        pn =Utils.getProcessName(context.getApplicationContext(),pid);
                        if(TextUtils.isEmpty(pn)){
                            try {
                                pn=Utils.getProcessName();
                            } catch (IOException e) {
                                // The exception is only printed, which leaves pn empty so the
                                // package-name fallback below runs.
                                e.printStackTrace();
                            }
                        }
                        if(TextUtils.isEmpty(pn)){
                            pn = context.getPackageName();
                        }
                        // one database file per process
                        String dbName = "db_"+Utils.stringToMD5(TextUtils.isEmpty(pn)?"":pn) + DATABASE_NAME;
                    // The application context is handed to the long-lived helper rather than the
                    // caller's context.
                    instance = new DBHelper(context.getApplicationContext(),dbName);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(RepoDataDao.DDL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
