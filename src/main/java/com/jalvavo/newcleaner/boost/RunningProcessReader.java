/*
 * Looks up ActivityManager and returns its running app process list unchanged. A missing service
 * also yields null, so callers must check for null.
 */
package com.jalvavo.newcleaner.boost;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * The running app processes as ActivityManager reports them; null when it reports none.
 */
public class RunningProcessReader {

    public static List<ActivityManager.RunningAppProcessInfo> getRunningProcesses(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am == null ? null : am.getRunningAppProcesses();
    }
}
