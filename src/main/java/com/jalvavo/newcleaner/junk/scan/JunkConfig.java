/*
 * Static helpers around the junk clean, with state in two stores. PreferenceHelper holds the
 * wall-clock time of the last clean, which isCleanProtected compares with
 * JunkCacheScanner.CLEAN_INTERVAL. SizePreferences holds the running total of cleaned bytes. clean
 * writes both stores and may lower JunkSizeCache's stored size; preload pushes that stored size
 * through SystemMonitor, and fillGroups sorts scan items into groups by flag.
 */
package com.jalvavo.newcleaner.junk.scan;

import android.content.Context;

import com.jalvavo.newcleaner.junk.data.prefs.SizePreferences;
import com.jalvavo.newcleaner.junk.engine.bean.JunkGroup;
import com.jalvavo.newcleaner.junk.engine.bean.JunkScanItem;
import com.jalvavo.newcleaner.junk.engine.cache.JunkEngine;
import com.jalvavo.newcleaner.junk.engine.cache.JunkEngineCore;
import com.jalvavo.newcleaner.junk.engine.cache.JunkSizeCache;
import com.jalvavo.newcleaner.junk.utils.system.SystemMonitor;
import com.jalvavo.newcleaner.util.PreferenceHelper;

import java.util.List;

/**
 * The junk clean's settings and records: the 15-minute protection after a clean, the cleaned
 * totals, and the grouping of scan results.
 */
public class JunkConfig {
    /**
     * Holds bytes, not KB: clean adds raw byte counts and getCleanedSize divides by 1024 only when
     * it reads the total.
     */
    private static final String KEY_CLEANED_TOTAL = "cm_cleaned_total_size";

    /** True within 15 minutes of the last clean. */
    public static boolean isCleanProtected() {
        // Defaults to 0 when no clean was ever recorded, so the difference is the whole epoch time
        // and the result is false.
        long last = (Long) PreferenceHelper.get("last_clean_time", 0L);
        return System.currentTimeMillis() - last < JunkCacheScanner.CLEAN_INTERVAL;
    }

    /**
     * Records a clean of size bytes: starts the 15-minute window, adds it to the cleaned total and,
     * when updateCache is set, deducts it from the stored junk size.
     */
    public static void clean(Context context, long size, boolean updateCache) {
        PreferenceHelper.put("last_clean_time", System.currentTimeMillis());
        SizePreferences prefs = SizePreferences.getInstance(context);
        // For example, a stored 1,048,576 plus a clean of 524,288 stores 1,572,864, which
        // getCleanedSize reports as 1536 KB.
        prefs.putLong(KEY_CLEANED_TOTAL, prefs.getLong(KEY_CLEANED_TOTAL, 0L) + size);
        if (updateCache) {
            JunkSizeCache.getInstance().deductSize(JunkSizeCache.TYPE_STD_JUNK, size);
        }
    }

    /** All bytes cleaned so far, in KB. */
    public static long getCleanedSize(Context context) {
        return SizePreferences.getInstance(context).getLong(KEY_CLEANED_TOTAL, 0L) / 1024;
    }

    public static boolean isCacheDisabled() {
        return false;
    }

    /** Loads the stored junk size and hands it to the listeners of SystemMonitor (the Home badge). */
    public static void preload() {
        long size = JunkSizeCache.getInstance().getJunkSize(JunkSizeCache.TYPE_STD_JUNK);
        // Synchronous: every SystemMonitor listener, such as SecularService, runs on this thread
        // before preload returns.
        SystemMonitor.getInstance().post(SystemMonitor.EVENT_STD_JUNK_SIZE_CHANGED, null, size);
    }

    /** Adds each scan item to the group of its category (the group's flag). */
    public static void fillGroups(List<JunkScanItem> items, List<JunkGroup> groups) {
        if (items == null || groups == null) {
            return;
        }
        // An item whose flag matches no group is dropped; when several groups share a flag, only
        // the first of them gets the item.
        for (JunkScanItem item : items) {
            for (JunkGroup group : groups) {
                if (group.flag == item.getFlag()) {
                    group.add(item);
                    break;
                }
            }
        }
    }

    public static boolean isScanning() {
        return JunkEngineCore.getInstance().getState() == JunkEngine.EngineState.SCANNING;
    }
}
