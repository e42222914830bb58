/*
 * params are passed on to each CacheFilter, whose comment gives their order.
 */
package com.jalvavo.newcleaner.virusengine.cache;

/**
 * Verdict cache over memory and the database; get returns only entries its filters accept.
 */
public interface CacheStore {
    void warmUp();

    CacheEntries.CacheEntry get(String key, Object... params);

    void put(String key, CacheEntries.CacheEntry entry);

    void clearMemory();
}
