/*
 * Returns true when the entry must not be served and false when it may be.
 */
package com.jalvavo.newcleaner.virusengine.cache.expiry;

import com.jalvavo.newcleaner.virusengine.cache.CacheEntries;

/**
 * args are those given to CacheStore.get: the check value (apk md5), unused, and the freshness
 * limit in ms.
 */
public interface CacheFilter {
    boolean isCacheInvalid(CacheEntries.CacheEntry cacheEntry, Object... args);
}
