/*
 * Only the first get argument is read and compared with the stored md5; with no arguments nothing
 * is filtered out.
 */
package com.jalvavo.newcleaner.virusengine.cache.expiry;

import android.text.TextUtils;

import com.jalvavo.newcleaner.virusengine.cache.CacheEntries;

/**
 * A verdict is for one build of the app: once the apk's md5 differs, it no longer holds.
 */
public class AppVersionFilter implements CacheFilter {
    @Override
    public boolean isCacheInvalid(CacheEntries.CacheEntry cacheEntry, Object... args) {
        if (args == null || args.length == 0) {
            return false;
        }
        // A null argument matches only a null stored md5, because TextUtils.equals treats two
        // nulls as equal.
        String md5 = args[0] == null ? null : args[0].toString();
        return !TextUtils.equals(md5, cacheEntry.md5);
    }
}
