/*
 * Fills the package list from the process name when it is empty, sets groupLevel from importance,
 * and raises maxLevel to groupLevel but never lowers it.
 */
package com.jalvavo.newcleaner.junk.data;

import android.app.ActivityManager;
import android.content.Context;

/**
 * The process's package (from its name, when the system gave none) and its level from its
 * importance: on screen 2, perceptible or serving 1, else 0.
 */
public class PackageProvider implements ProcessProvider {
    public PackageProvider(Context context) {
    }

    @Override
    public void fill(ProcessItem item) {
        if (item.packageNames.isEmpty() && item.processName != null) {
            // Keeps the part before the first colon, so "com.app:remote" yields "com.app".
            item.packageNames.add(item.processName.split(":")[0]);
        }
        // Lower importance values mean more important, so the strictest check runs first. A
        // process less important than IMPORTANCE_SERVICE keeps its earlier groupLevel, 0 by
        // default.
        if (item.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
            item.groupLevel = 2;
        } else if (item.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE) {
            item.groupLevel = 1;
        }
        item.maxLevel = Math.max(item.maxLevel, item.groupLevel);
    }
}
