/*
 * Adds clear to the verdict store so the in-process copy can be dropped.
 */
package com.jalvavo.newcleaner.virusengine.cache.memory;

import com.jalvavo.newcleaner.virusengine.cache.CacheEntries;

public interface MemoryCache extends CacheEntries {
    void clear();
}
