/*
 * Turns the cloud's replies for one batch of scanned entries into posted ScanInfo verdicts and
 * cache writes. notifyResults indexes the batch by cacheKey, walks the replies, and hands each
 * matched entry to ScanResultHandler: the cached cloud verdict is tried first, then the reply's
 * result code picks the virus, risk or safe path. Every handler call gets the same virusmap and
 * cacheEntries. Whatever entries are still in virusmap after the loop go through notifyOffline,
 * which posts a no-verdict result for each and caches it.
 */
package com.jalvavo.newcleaner.virusengine.scanresult;

import android.content.Context;

import com.jalvavo.newcleaner.virusengine.cache.CacheEntries;
import com.jalvavo.newcleaner.virusengine.cache.CacheStore;
import com.jalvavo.newcleaner.virusengine.cloud.HttpResult;
import com.jalvavo.newcleaner.virusengine.entry.ScanEntry;
import com.jalvavo.newcleaner.virusengine.entry.ScanInfo;
import com.jalvavo.newcleaner.virusengine.func_interface.ScanMessage;
import com.jalvavo.newcleaner.virusengine.func_interface.ScanResultDelivery;
import com.jalvavo.newcleaner.virusengine.utils.ScanLabelUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Posts and caches the verdicts on one batch of entries.
 */
public class ScanNotifier {
    private final Context context;
    private final CacheStore cache;
    private final ScanResultDelivery delivery;
    /**
     * Passed through unchanged to every ScanResultHandler call and to createSafeCacheEntry.
     */
    private final ScanMessage message;

    public ScanNotifier(Context context, CacheStore cache, ScanResultDelivery delivery, ScanMessage message) {
        this.context = context;
        this.cache = cache;
        this.delivery = delivery;
        this.message = message;
    }

    /**
     * A fresh cloud cache decides first; otherwise "1" is a virus, "2" a risk and anything else
     * clean. Entries the cloud did not answer get no verdict, as without the cloud.
     */
    public void notifyResults(List<ScanEntry> batch, List<HttpResult> results) {
        // LinkedHashMap keeps the batch order, so leftover entries reach notifyOffline in scan
        // order. A later entry with a duplicate cacheKey replaces the earlier one but keeps its
        // place.
        Map<String, ScanEntry> virusmap = new LinkedHashMap<>();
        for (ScanEntry entry : batch) {
            virusmap.put(entry.cacheKey, entry);
        }
        // Shared by every handler call in the loop below, in the same way as virusmap.
        List<CacheEntries.CacheEntry> cacheEntries = new ArrayList<>();
        for (HttpResult result : results) {
            // A reply whose key is not in the map is ignored.
            ScanEntry entry = virusmap.get(result.key);
            if (entry == null) {
                continue;
            }
            // When this returns true, the reply's own result code is not read for this entry.
            if (ScanResultHandler.handleCloudCache(context, delivery, cache, message, entry, virusmap, cacheEntries, result)) {
                continue;
            }
            // A missing response gives a null verdict, which matches neither "1" nor "2" and so
            // takes the safe path.
            String verdict = result.response == null ? null : result.response.result;
            if ("1".equals(verdict)) {
                ScanResultHandler.postVirusResult(context, cache, message, delivery, entry, virusmap, cacheEntries, result);
            } else if ("2".equals(verdict)) {
                ScanResultHandler.postRiskResult(context, cache, message, delivery, entry, virusmap, cacheEntries, result);
            } else {
                ScanResultHandler.postSafeResult(context, cache, message, delivery, entry, virusmap, cacheEntries, result);
            }
        }
        // A copy of the remaining values is passed, so notifyOffline walks a snapshot rather than
        // the live map.
        notifyOffline(new ArrayList<>(virusmap.values()));
    }

    /**
     * Without the cloud an app gets no verdict (-10001). It is cached as such (cacheType -1), so
     * the next scan asks again.
     */
    public void notifyOffline(List<ScanEntry> batch) {
        for (ScanEntry entry : batch) {
            // -10000 maps to the safe key, so every entry posted here carries the safe label even
            // though its code is -10001.
            String typeKey = ScanLabelUtils.getTypeKey(-10000);
            delivery.postScanInfo(1, new ScanInfo(1, entry.cacheKey, null, null, 0, entry.appName, typeKey, -10001,
                    ScanLabelUtils.getTypeLabel(context, typeKey)), entry);
            // Cached with a null reply, since no cloud answer exists for this entry.
            cache.put(entry.cacheKey, ScanResultHandler.createSafeCacheEntry(context, message, entry, null, true));
        }
    }
}
