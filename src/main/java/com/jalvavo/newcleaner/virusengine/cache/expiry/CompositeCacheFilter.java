/*
 * Decides whether a cached scan entry is stale by running three filters in a fixed order: app
 * version, freshness time, then cloud result. The first filter that rejects the entry ends the
 * check with true, and the later filters are not consulted. Only when all three pass is the entry
 * logged and treated as valid.
 */
package com.jalvavo.newcleaner.virusengine.cache.expiry;

import android.support.annotation.NonNull;

import com.jalvavo.basemodule.log.Logger;
import com.jalvavo.newcleaner.virusengine.cache.CacheEntries;

public class CompositeCacheFilter implements CacheFilter {

    private AppVersionFilter appVersionFilter = new AppVersionFilter();

    private FreshTimeFilter freshTimeFilter = new FreshTimeFilter();

    private TclCloudResultFilter tclCloudResultFilter = new TclCloudResultFilter();

    @Override
    public boolean isCacheInvalid(@NonNull CacheEntries.CacheEntry cacheEntry, Object... args) {
        Logger.forTag("VirusEngine").error("===Cache packageName:%s,appName:%s", cacheEntry.packageName, cacheEntry.appName);

        if (appVersionFilter.isCacheInvalid(cacheEntry, args)) {
            Logger.forTag("VirusEngine").error("===Cache AppVersionFilter 失效");
            return true;
        }

        if (freshTimeFilter.isCacheInvalid(cacheEntry, args)) {
            Logger.forTag("VirusEngine").error("===Cache FreshTimeFilter 失效");
            return true;
        }

        // Unlike the other two checks, the cloud-result check receives only the entry and none of
        // the extra args.
        if (tclCloudResultFilter.isCloudResultInvalid(cacheEntry)) {
            Logger.forTag("VirusEngine").error("===Cache TclCloudResultFilter 失效");
            return true;
        }

        Logger.forTag("VirusEngine").info("===Cache 有效");
        return false;
    }
}
