/*
 * Through one shared instance, tells whether primary external storage is mounted and whether a
 * path lies below its root.
 */
package com.jalvavo.newcleaner.junk.engine.util;

import android.os.Environment;

import java.io.File;

/** The paths a native scan may report: those on the mounted primary storage. */
public class PathFilter {
    private static final PathFilter INSTANCE = new PathFilter();

    public static PathFilter getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public boolean isAllowed(String path) {
        // The added separator keeps out the root itself and any sibling name that merely starts
        // with the root's text.
        return path.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator);
    }
}
