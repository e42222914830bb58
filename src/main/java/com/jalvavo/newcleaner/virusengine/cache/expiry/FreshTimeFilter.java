/*
 * Computes the entry's age from scanTime, then applies the requested limit and the cloud's limit
 * in turn.
 */
package com.jalvavo.newcleaner.virusengine.cache.expiry;

import com.jalvavo.newcleaner.virusengine.cache.CacheEntries;

/**
 * A verdict is stale once it is older than the freshness limit asked for (third argument, ms), or
 * than the validity the cloud gave it (cacheTime, ms, when above 0). An unreadable scan time is
 * stale.
 */
public class FreshTimeFilter implements CacheFilter {
    @Override
    public boolean isCacheInvalid(CacheEntries.CacheEntry cacheEntry, Object... args) {
        long age;
        try {
            age = System.currentTimeMillis() - Long.parseLong(cacheEntry.scanTime);
        } catch (Exception e) {
            return true;
        }
        // Only a Number in the third slot counts. For example, a limit of 86400000 against an age
        // of 90000000 marks the entry stale.
        if (args != null && args.length > 2 && args[2] instanceof Number && age > ((Number) args[2]).longValue()) {
            return true;
        }
        long validity = 0;
        try {
            validity = Long.parseLong(cacheEntry.cacheTime);
        } catch (Exception ignored) {
        }
        // A missing or zero cacheTime leaves only the requested limit in force.
        return validity > 0 && age > validity;
    }
}
