/*
 * Each getter asks ActivityManager for a fresh MemoryInfo snapshot and returns one field of it, so
 * two calls may read different moments.
 */
package com.jalvavo.newcleaner.junk.data;

import android.app.ActivityManager;
import android.content.Context;

import com.jalvavo.newcleaner.MyApplication;

/**
 * The device's memory as ActivityManager reports it, in bytes.
 */
public class JunkDataStats {

    private static ActivityManager.MemoryInfo readMemoryInfo() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ActivityManager am = (ActivityManager) MyApplication.Companion.getCurrentInstance()
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Without the service the info stays as constructed, with its fields at 0, so both getters
        // then return 0.
        if (am != null) {
            am.getMemoryInfo(info);
        }
        return info;
    }

    public static long getTotalMemory() {
        return readMemoryInfo().totalMem;
    }

    public static long getAvailableMemory() {
        return readMemoryInfo().availMem;
    }
}
