/*
 * Each check fetches the PowerManager again from the application context. recordScan stores the
 * wall-clock time in milliseconds through PreferenceHelper.
 */
package com.jalvavo.newcleaner.junk.data;

import android.content.Context;
import android.os.PowerManager;

import com.jalvavo.newcleaner.MyApplication;
import com.jalvavo.newcleaner.util.PreferenceHelper;

/** The device state background scans go by, and the time of the last process scan. */
public class ScanControl {
    /** The device is in doze (idle) mode. */
    public static boolean isIdle() {
        return power().isDeviceIdleMode();
    }

    public static boolean isScreenOff() {
        // isInteractive is false while the screen is off, so this returns true then.
        return !power().isInteractive();
    }

    /** Stores the time of this scan under "process_scan_time". */
    public static void recordScan() {
        // This is wall-clock time, so changing the device clock shifts any later comparison
        // against it.
        PreferenceHelper.put("process_scan_time", System.currentTimeMillis());
    }

    private static PowerManager power() {
        return (PowerManager) MyApplication.Companion.getContext().getSystemService(Context.POWER_SERVICE);
    }
}
