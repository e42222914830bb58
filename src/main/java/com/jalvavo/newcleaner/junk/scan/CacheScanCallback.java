/*
 * Callback contract for a cache scan followed by a clean. It covers scan start, the path being
 * scanned, size changes, a progress value, per-category finishes with their sizes, a final result
 * with separate app, cache and ad-cache totals, the two cases in which nothing is cleaned, and
 * clean start and finish.
 */
package com.jalvavo.newcleaner.junk.scan;

import com.jalvavo.newcleaner.junk.engine.bean.JunkScanItem;

import java.util.List;

/**
 * What a CacheScanController reports while it scans and cleans.
 */
public interface CacheScanCallback {
    void onScanStart();

    /** The name of the package or path being scanned. */
    void onScanPath(String path);

    void onScanSizeChanged(long size);

    void onResult(int progress);

    /** A category (JunkGroup flag) finished with the given size. */
    void onItemScanFinish(int flag, long size);

    void onScanFinish(boolean byUser, List<JunkScanItem> items, long appSize, long cacheSize, long adCacheSize);

    /** The scan found (or left) no junk worth cleaning. */
    void onNeedNotClean();

    /** The last clean is recent, so no scan ran. */
    void onInCacheTime();

    void onCleanStart();

    void onCleanFinish(long size);
}
