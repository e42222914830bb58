/*
 * Looks up an installed package's ApplicationInfo with no extra flags.
 */
package com.jalvavo.newcleaner.junk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class AppUtils {
    /** The installed package's ApplicationInfo, or null. */
    public static ApplicationInfo getApplicationInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (Exception e) {
            return null;
        }
    }
}
