/*
 * Serves cache lookups from an in-memory layer backed by a database. Each put is written to both
 * layers, and warm-up copies the whole database into memory. A lookup checks memory first and
 * falls back to the database. A CompositeCacheFilter then decides, from the entry and the caller's
 * extra params, whether a found entry is too stale to return. Stale entries are reported as misses
 * but are not removed from either layer.
 */
package com.jalvavo.newcleaner.virusengine;

import com.jalvavo.newcleaner.virusengine.cache.CacheEntries;
import com.jalvavo.newcleaner.virusengine.cache.CacheStore;
import com.jalvavo.newcleaner.virusengine.cache.database.CacheDatabase;
import com.jalvavo.newcleaner.virusengine.cache.expiry.CacheFilter;
import com.jalvavo.newcleaner.virusengine.cache.expiry.CompositeCacheFilter;
import com.jalvavo.newcleaner.virusengine.cache.memory.MemoryCache;

import java.util.List;

public class CacheManager implements CacheStore {

    private final CacheDatabase database;

    private final MemoryCache memoryCache;

    /**
     * Built in the constructor rather than passed in, so callers of CacheManager cannot supply
     * their own validity rules.
     */
    private final CacheFilter policy;

    public CacheManager(MemoryCache memoryCache, CacheDatabase database) {
        this.database = database;
        this.memoryCache = memoryCache;
        policy = new CompositeCacheFilter();
    }

    @Override
    public void warmUp() {
        loadFromDatabase();
    }

    @Override
    public CacheEntries.CacheEntry get(String key, Object... params) {
        CacheEntries.CacheEntry entry = memoryCache.get(key);

        // A database hit is copied into memory only when the filter accepts it. A rejected
        // database entry falls through to the check below and yields null.
        if (entry == null) {
            entry = database.get(key);
            if (entry != null && !policy.isCacheInvalid(entry, params)) {
                memoryCache.put(key, entry);
                return entry;
            }
        }

        // Memory hits also go through the filter, so an expired entry stays in memory but is
        // returned as null on every lookup.
        if (entry != null && policy.isCacheInvalid(entry, params)) {
            return null;
        }

        return entry;
    }

    @Override
    public void put(String key, CacheEntries.CacheEntry entry) {
        // Memory is written before the database, so the entry can be read from memory even while
        // the database write is still running.
        memoryCache.put(key, entry);
        database.put(key, entry);
    }

    @Override
    public void clearMemory() {
        memoryCache.clear();
    }

    private void loadFromDatabase() {
        List<CacheEntries.CacheEntry> entries = database.getAllEntries();
        if (entries == null || entries.isEmpty()) return;

        for (final CacheEntries.CacheEntry entry : entries) {
            // Entries without a key are skipped because the memory layer is keyed by entry.key.
            if (entry == null || entry.key == null) {
                continue;
            }
            memoryCache.put(entry.key, entry);
        }
    }
}
