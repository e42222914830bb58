/*
 * Unlike the CacheFilter types, it takes no arguments and checks only cacheType; any other value
 * passes.
 */
package com.jalvavo.newcleaner.virusengine.cache.expiry;

import com.jalvavo.newcleaner.virusengine.cache.CacheEntries;

/**
 * A verdict made while the cloud could not be asked (cacheType -1) is only good for that scan.
 */
public class TclCloudResultFilter {
    public boolean isCloudResultInvalid(CacheEntries.CacheEntry cacheEntry) {
        return cacheEntry.cacheType == -1;
    }
}
