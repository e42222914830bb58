/*
 * Wraps startActivity so that a failed launch gives a false result instead of an exception.
 */
package com.jalvavo.newcleaner.junk.utils;

import android.content.Context;
import android.content.Intent;

public class ActivityUtils {
    /** Starts the activity; returns false instead of throwing when no activity can take the intent. */
    public static boolean startSafely(Context context, Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
