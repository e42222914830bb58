/*
 * Adds to the cache entry contract a bulk read returning stored entries as a list.
 */
package com.jalvavo.newcleaner.virusengine.cache.database;

import com.jalvavo.newcleaner.virusengine.cache.CacheEntries;

import java.util.List;

public interface CacheDatabase extends CacheEntries {

    List<CacheEntries.CacheEntry> getAllEntries();
}
