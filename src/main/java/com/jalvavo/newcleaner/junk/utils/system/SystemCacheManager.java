/*
 * Keeps process-wide static state for the system-cache category: a deadline in uptime milliseconds
 * before which the category counts as cleaned, and a refresh stamp that the caller writes.
 * cleanSystemCache deletes the paths of the items whose flag matches but sets no deadline, so
 * callers pair it with setCleanedTimeout.
 */
package com.jalvavo.newcleaner.junk.utils.system;

import android.os.SystemClock;

import com.jalvavo.newcleaner.junk.engine.bean.JunkScanItem;
import com.jalvavo.newcleaner.junk.engine.cache.JunkEngineCore;

import java.io.File;
import java.util.List;

/**
 * The system cache (temporary and thumbnail files, JunkGroup flag 4): cleans it, and after a clean
 * it counts as cleaned, so scans skip it, until the cleaned timeout passes or clearCache is called.
 */
public class SystemCacheManager {
    /** SystemClock.uptimeMillis() of the last refresh, stamped by the caller. */
    public static long lastRefreshTime;
    /**
     * Starts at 0, so isInCleanedTime is false until setCleanedTimeout runs.
     */
    private static long cleanedUntil;

    /** The next scan measures the system cache again. */
    public static void clearCache() {
        cleanedUntil = 0;
    }

    /** The system cache counts as cleaned for timeoutMs from now. */
    public static void setCleanedTimeout(long timeoutMs) {
        // For example, an uptime of 1,000,000 and a timeout of 60,000 ms give 1,060,000; uptime
        // excludes deep sleep, so in wall time the window can last longer.
        cleanedUntil = SystemClock.uptimeMillis() + timeoutMs;
    }

    public static boolean isInCleanedTime() {
        return SystemClock.uptimeMillis() < cleanedUntil;
    }

    /** Deletes the files of the system cache items among items. */
    public static void cleanSystemCache(List<JunkScanItem> items) {
        for (JunkScanItem item : items) {
            if (item.getFlag() == JunkEngineCore.CATEGORY_SYSTEM_CACHE) {
                for (String path : item.getPaths()) {
                    JunkEngineCore.delete(new File(path));
                }
            }
        }
    }
}
