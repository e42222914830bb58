/*
 * Checks two engine rules without running a scan. One is when CacheManager gives back a stored
 * verdict; the other is when ScanResultHandler.handleCloudCache settles an app from the cloud's
 * cached answer. Entries and replies are built by hand with times relative to now, so each case
 * falls on a known side of a limit.
 */
package com.jalvavo.newcleaner.virusengine;

import static org.junit.Assert.*;

import com.jalvavo.newcleaner.virusengine.cache.CacheEntries.CacheEntry;
import com.jalvavo.newcleaner.virusengine.cache.database.impl.CacheDatabaseImpl;
import com.jalvavo.newcleaner.virusengine.cache.memory.impl.MemoryCacheImpl;
import com.jalvavo.newcleaner.virusengine.cloud.HttpResult;
import com.jalvavo.newcleaner.virusengine.entry.ScanEntry;
import com.jalvavo.newcleaner.virusengine.entry.ScanInfo;
import com.jalvavo.newcleaner.virusengine.func_interface.ScanResultDelivery;
import com.jalvavo.newcleaner.virusengine.scanresult.ScanResultHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EngineRulesTest {
    /**
     * One day in milliseconds, used as the freshness limit for every lookup.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    /**
     * scannedAgo is subtracted from now to give scanTime, and validity becomes cacheTime, where
     * the tests use 0 for an entry with no limit of its own. As the assertions show, cacheType 1
     * is a cloud-made verdict and -1 is one made without the cloud.
     */
    private static CacheEntry entry(String md5, long scannedAgo, long validity, int cacheType) {
        CacheEntry entry = new CacheEntry();
        entry.md5 = md5;
        entry.scanTime = String.valueOf(System.currentTimeMillis() - scannedAgo);
        entry.cacheTime = String.valueOf(validity);
        entry.cacheType = cacheType;
        return entry;
    }

    @Test
    public void aCachedVerdictHoldsOnlyForTheSameApkWhileFreshAndCloudMade() {
        CacheManager cache = new CacheManager(new MemoryCacheImpl(), new CacheDatabaseImpl(RuntimeEnvironment.getApplication()));
        cache.put("fresh", entry("a", 1000, 0, 1));
        // get takes the key, the current apk's md5 and the allowed age. The same md5 scanned one
        // second ago passes; md5 b for the same key fails.
        assertNotNull(cache.get("fresh", "a", null, DAY));
        assertNull("another build of the app", cache.get("fresh", "b", null, DAY));

        // Two days old against a one-day limit.
        cache.put("old", entry("a", 2 * DAY, 0, 1));
        assertNull("older than the freshness asked for", cache.get("old", "a", null, DAY));
        // Five seconds old against its own validity of 1000 ms, so it is rejected although the
        // one-day limit is far off.
        cache.put("expired", entry("a", 5000, 1000, 1));
        assertNull("older than the cloud allowed", cache.get("expired", "a", null, DAY));
        cache.put("offline", entry("a", 1000, 0, -1));
        assertNull("made without the cloud", cache.get("offline", "a", null, DAY));

        // The database keeps verdicts for a new memory cache.
        CacheManager reopened = new CacheManager(new MemoryCacheImpl(), new CacheDatabaseImpl(RuntimeEnvironment.getApplication()));
        // The fresh entry is found through a new memory cache after warmUp, so put also wrote it
        // to the database.
        reopened.warmUp();
        assertNotNull(reopened.get("fresh", "a", null, DAY));
    }

    @Test
    public void theCloudCacheDecidesOnlyWhileItsSignaturesAreRecent() {
        List<ScanInfo> posted = new ArrayList<>();
        // Collects every verdict handleCloudCache posts, through either overload.
        ScanResultDelivery delivery = new ScanResultDelivery() {
            public void postScanInfo(int code, ScanInfo info) { posted.add(info); }
            public void postScanInfo(int code, ScanInfo info, ScanEntry entry) { posted.add(info); }
        };
        ScanEntry scanEntry = new ScanEntry();
        scanEntry.cacheKey = "com.example.bad";
        scanEntry.appName = "Bad";
        Map<String, ScanEntry> virusmap = new HashMap<>();
        virusmap.put(scanEntry.cacheKey, scanEntry);
        CacheManager cache = new CacheManager(new MemoryCacheImpl(), new CacheDatabaseImpl(RuntimeEnvironment.getApplication()));
        ScanMessageImpl message = new ScanMessageImpl();

        HttpResult result = new HttpResult();
        result.key = scanEntry.cacheKey;
        // The reply's times are in seconds, and scanEntry.cacheTime comes out in milliseconds:
        // CacheTime 3600 s becomes 3600000 ms.
        long now = System.currentTimeMillis() / 1000;
        // Signatures updated 7200 s ago are older than the 3600 s CacheTime. The handler returns
        // false and posts nothing, yet it still records the cache time on the entry.
        result.cloudCacheJson = "{\"CacheTime\":3600,\"McAfee\":{\"UpdateDateTime\":" + (now - 7200)
                + ",\"Result\":{\"Category\":1,\"VirusName\":\"Android/Trojan.X\",\"Type\":0,\"VirusDesc\":\"desc_trojan\"}}}";
        assertFalse(ScanResultHandler.handleCloudCache(RuntimeEnvironment.getApplication(), delivery, cache, message, scanEntry, virusmap, new ArrayList<>(), result));
        assertEquals(3600000L, scanEntry.cacheTime);
        assertTrue(posted.isEmpty());

        // Moving the update to 600 s ago puts it inside the 3600 s window, so the cached answer
        // decides. The verdict is posted with the reply's virus name, and the app is removed from
        // virusmap.
        result.cloudCacheJson = result.cloudCacheJson.replace(String.valueOf(now - 7200), String.valueOf(now - 600));
        assertTrue(ScanResultHandler.handleCloudCache(RuntimeEnvironment.getApplication(), delivery, cache, message, scanEntry, virusmap, new ArrayList<>(), result));
        assertEquals(1, posted.get(0).state);
        assertEquals(0, posted.get(0).riskLevel);
        assertEquals("Android/Trojan.X", posted.get(0).virusName);
        assertTrue(virusmap.isEmpty());
    }
}
