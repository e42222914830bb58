/*
 * Declares the controls of one junk scan and clean: set a callback and a CacheConfig, then start,
 * cancel or clean, and ask isCleaning; onItemFound, onItemsFound and onCleanDone take single
 * items, batches of JunkScanItem and the end of the clean.
 */
package com.jalvavo.newcleaner.junk.scan;

import com.jalvavo.newcleaner.junk.engine.bean.CacheConfig;
import com.jalvavo.newcleaner.junk.engine.bean.JunkItem;
import com.jalvavo.newcleaner.junk.engine.bean.JunkScanItem;

import java.util.List;

/**
 * Runs a junk scan and the clean of its results, reporting to a CacheScanCallback.
 */
public interface CacheScanController {
    void setCallback(CacheScanCallback callback);

    void setConfig(CacheConfig config);

    void startScan();

    void startClean();

    void cancelScan();

    void unregisterListener();

    boolean isCleaning();

    void onItemFound(JunkItem item);

    void onItemsFound(List<JunkScanItem> junkItems);

    void onCleanDone();

    /** Stops listening to the engine and drops the callback. */
    void destroy();
}
