/*
 * Keeps verdicts in a ConcurrentHashMap, so several threads can read and write without extra
 * locking.
 */
package com.jalvavo.newcleaner.virusengine.cache.memory.impl;

import com.jalvavo.newcleaner.virusengine.cache.memory.MemoryCache;

import java.util.concurrent.ConcurrentHashMap;

public class MemoryCacheImpl implements MemoryCache {
    private final ConcurrentHashMap<String, CacheEntry> entries = new ConcurrentHashMap<>();

    @Override
    public CacheEntry get(String key) {
        // ConcurrentHashMap rejects null keys, hence the guard; a null key gives null.
        return key == null ? null : entries.get(key);
    }

    @Override
    public void put(String key, CacheEntry entry) {
        // A null key or entry is dropped without notice, because the map would throw on either.
        if (key != null && entry != null) {
            entries.put(key, entry);
        }
    }

    @Override
    public void clear() {
        entries.clear();
    }
}
