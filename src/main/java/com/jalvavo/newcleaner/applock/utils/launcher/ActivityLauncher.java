/*
 * Wraps startActivity so that a failure becomes a false result instead of an exception. It also
 * switches an activity between fixed portrait and an orientation chosen by the system.
 */
package com.jalvavo.newcleaner.applock.utils.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Starts activities and tells whether that worked; lockActivity/unlockActivity fix and free the
 * screen orientation of a dialog screen.
 */
public class ActivityLauncher {

    public static final int DEFAULT_STRATEGY = 0;

    public static boolean startActivity(Context context, Intent intent, int strategy) {
        // Any exception counts as failure. Examples are no activity matching the intent, or a
        // non-activity context starting an activity without FLAG_ACTIVITY_NEW_TASK.
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void lockActivity(Activity activity) {
        activity.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public static void unlockActivity(Activity activity) {
        activity.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
}
