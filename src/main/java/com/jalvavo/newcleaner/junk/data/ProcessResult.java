/*
 * Wraps a scan-result list without copying it, so its changes reach every other holder of that
 * list.
 */
package com.jalvavo.newcleaner.junk.data;

import com.jalvavo.newcleaner.junk.engine.bean.JunkScanItem;

import java.util.Iterator;
import java.util.List;

/** The kept results of a junk scan. */
public class ProcessResult {
    private final List<JunkScanItem> items;

    public ProcessResult(List<JunkScanItem> items) {
        this.items = items;
    }

    /** Drops the results that belong to packageName, such as after it is uninstalled. */
    public void removePackage(String packageName) {
        // Locks the list itself, so code that also synchronizes on this list cannot iterate while
        // items are removed. Removing through the Iterator avoids a
        // ConcurrentModificationException.
        synchronized (items) {
            Iterator<JunkScanItem> it = items.iterator();
            while (it.hasNext()) {
                // Calling equals on packageName lets items with a null package pass without error,
                // but a null packageName throws.
                if (packageName.equals(it.next().getPackageName())) {
                    it.remove();
                }
            }
        }
    }
}
