/*
 * Keeps the latest ScanSummary for each scan type in one process-wide instance. save replaces any
 * earlier result of the same type and is synchronized, so concurrent savers never touch the
 * SparseArray at once.
 */
package com.jalvavo.newcleaner.junk.data;

import android.util.SparseArray;

/** The last result of each kind of scan (by the task's type), kept in memory. */
public class CacheLoader {
    private static final CacheLoader INSTANCE = new CacheLoader();
    private final SparseArray<ScanSummary> results = new SparseArray<>();

    public static CacheLoader getInstance() {
        return INSTANCE;
    }

    public synchronized void save(int type, ScanSummary result) {
        results.put(type, result);
    }
}
