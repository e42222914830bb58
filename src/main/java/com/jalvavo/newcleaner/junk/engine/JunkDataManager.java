/*
 * Holds one static list. getCacheItems returns a copy under the class lock, so callers may change
 * the copy without touching the shared list.
 */
package com.jalvavo.newcleaner.junk.engine;

import com.jalvavo.newcleaner.junk.data.CacheItem;

import java.util.ArrayList;
import java.util.List;

/** The scan cache: items the engine already knows, keyed by their module id. */
public class JunkDataManager {
    private static final List<CacheItem> cacheItems = new ArrayList<>();

    public static synchronized List<CacheItem> getCacheItems() {
        return new ArrayList<>(cacheItems);
    }
}
