/*
 * Names a junk_scan folder inside the app's cache directory; this method does not create the
 * folder.
 */
package com.jalvavo.newcleaner.junk.utils;

import com.jalvavo.newcleaner.MyApplication;

import java.io.File;

public class ScanPathUtils {
    /** The folder the scan engine may keep its files in. */
    public static String getCachePath() {
        return new File(MyApplication.Companion.getContext().getCacheDir(), "junk_scan").getAbsolutePath();
    }
}
