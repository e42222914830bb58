/*
 * Keeps a persisted set of failed HTTP request records under the mobi_log_lite cache key, capped
 * at 20 entries, so they can be retried later or dropped after seven days. Each operation reads
 * the whole set from CacheStore, changes it in memory and writes it back.
 */
package com.evdador.sdk;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class HttpLogCache {

    /**
     * 删除过期的日志缓存(超过七天)
     */
    public static void cleanExpiredCache(){
        try {
            Set<HttpCacheEntity> entities = (Set<HttpCacheEntity>) CacheStore.readObject(ADSDK.getContext(), "mobi_log_lite");
            if (entities == null) {
                return;
            }
            Iterator<HttpCacheEntity> iterator = entities.iterator();
            long currentTimeMillis = System.currentTimeMillis();

            while (iterator.hasNext()) {
                HttpCacheEntity httpCacheEntity = iterator.next();
                // The difference is taken as an absolute value, so an entry stamped in the future
                // is aged too. The limit 7*24*60*60*1000 - 1 is 604,799,999 ms and fits in an int;
                // a diff greater than that is at least 604,800,000 ms, which is exactly seven
                // days.
                long diff = Math.abs(currentTimeMillis - httpCacheEntity.createTime);
                if (diff > 7 * 24 * 60 * 60 * 1000 - 1) {//超过七天
                    Logger.logError("http cache time out,delete::" + httpCacheEntity.url);
                    iterator.remove();
                }
            }
            CacheStore.saveObject(ADSDK.getContext(), "mobi_log_lite", entities);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logCacheEntry(HttpCacheEntity cacheEntry) {
        try {
            if (cacheEntry == null) {
                return;
            }
            //exclude logger
            if (cacheEntry.url != null && cacheEntry.url.endsWith(CacheStore.getLogUrl(""))) {//是请求日志的
                // Requests whose URL ends with the log endpoint are skipped, so failed log uploads
                // are never queued.
                return;
            }
            addToLogCache(cacheEntry);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportError(ApiResponse response) {
        if (response != null) {
            // Wraps the response text in an Exception and passes it to the crash handler.
            CrashHandler.getInstance(ADSDK.getContext()).catchException(new Exception(response.toString()));
        }
    }

    public static void clearAdCaches() {
        CacheStore.deleteObject(ADSDK.getContext(), "ad_log_cache");
        CacheStore.deleteObject(ADSDK.getContext(), "ad_log_new_cache");
    }

    public static void retryPendingLogs() {
        Set<HttpCacheEntity> entities = (Set<HttpCacheEntity>) CacheStore.readObject(ADSDK.getContext(), "mobi_log_lite");
        if (entities == null) {
            return;
        }
        if (entities.isEmpty()) {
            return;
        }
        Iterator<HttpCacheEntity> iterator = entities.iterator();
        int count = entities.size();
        boolean remove = false;

        while (iterator.hasNext()) {
            HttpCacheEntity httpCacheEntry = iterator.next();
            // When retry() returns true, the entry is treated as done and removed; entries that
            // return false stay for the next pass.
            if (httpCacheEntry.retry()) {
                remove = true;
                iterator.remove();
            }
        }
        // Write this only once, after we have removed all.
        if (remove) {
            CacheStore.saveObject(ADSDK.getContext(), "mobi_log_lite", entities);
        }
        Logger.logError("check http cache size,total=:" + count + "|remain:" + entities.size());
    }

    private static void addToLogCache(HttpCacheEntity cacheEntry) {
        Set<HttpCacheEntity> entities = (Set<HttpCacheEntity>) CacheStore.readObject(ADSDK.getContext(), "mobi_log_lite");
        if (entities == null) {
            entities = new HashSet<>();
        }
        // Once 20 entries are stored, a new entry is dropped and nothing is written.
        if (entities.size() >= 20) {
            return;
        }
        if (cacheEntry != null) {
            entities.add(cacheEntry);
        }
        CacheStore.saveObject(ADSDK.getContext(), "mobi_log_lite", entities);
    }
}
