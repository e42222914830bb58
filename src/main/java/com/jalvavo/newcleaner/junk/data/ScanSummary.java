/*
 * Holds a process scan's app list. setItems does not update totalMemory, so finish must be called
 * after the list is final.
 */
package com.jalvavo.newcleaner.junk.data;

import java.util.ArrayList;
import java.util.List;

/** The apps a process scan found, and (after finish()) their memory in all. */
public class ScanSummary {
    private List<CacheItem> items = new ArrayList<>();
    private long totalMemory;

    public void setItems(List<CacheItem> items) {
        this.items = items;
    }

    public List<CacheItem> getItems() {
        return items;
    }

    public void finish() {
        // Resets before summing, so calling finish again does not double the total. For example,
        // items of 100 and 250 give 350.
        totalMemory = 0;
        for (CacheItem item : items) {
            totalMemory += item.getMemory();
        }
    }

    public long getTotalMemory() {
        return totalMemory;
    }
}
