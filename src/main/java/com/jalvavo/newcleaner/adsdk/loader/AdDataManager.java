/*
 * Holds a first-in, first-out queue of loaded AdInfo objects for each AdKey. Keys must be
 * registered with registerKeys before putAd, peekAd, pollAd or getAdCount use them. putAd enqueues
 * only while the queue is below the key's maxCacheSize, and the reads go through the same lock.
 */
package com.jalvavo.newcleaner.adsdk.loader;

import com.jalvavo.basemodule.log.Logger;
import com.jalvavo.newcleaner.adsdk.AdSdk;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

/**
 * 对广告数据进行管理
 */

public class AdDataManager {

    private static final String TAG = AdSdk.LOG_TAG;

    /**
     * key对应的队列
     */
    private HashMap<AdKey, Queue<AdInfo>> queues;

    public AdDataManager() {
        queues = new HashMap<>();
    }

    /**
     * 注册要保存的key
     */
    public void registerKeys(AdKey[] adKeys) {
        // A key that is already registered keeps its existing queue and cached ads.
        for (AdKey key : adKeys) {
            if (!queues.containsKey(key)) {
                queues.put(key, new LinkedList<AdInfo>());
            }
        }
    }

    public void putAd(AdKey key, AdInfo ad) {
        Logger.debug(TAG, "AdDataManager start put adsdk key=" + key);
        synchronized (this) {
            Queue<AdInfo> queue = queues.get(key);
            // A null key finds no queue either, so the condition below short-circuits before
            // key.maxCacheSize is read, and the ad is dropped.
            if (queue == null || key == null) {
                Logger.error(TAG, "-------ad key is incorrecet!!");
            }
            // Every AdKey sets maxCacheSize to 1. With one ad already cached, the check 1 < 1
            // fails and the new ad is dropped rather than queued.
            if (queue != null && queue.size() < key.maxCacheSize) {
                queue.offer(ad);
                Logger.debug(TAG, "AdDataManager put adsdk success, key=" + key);
            } else {
                Logger.debug(TAG, "AdDataManager put adsdk fail, key=" + key);
            }
        }
    }

    /**
     * The key must be registered. peekAd leaves the ad queued and pollAd removes it; both return
     * null when the queue is empty.
     */
    public AdInfo peekAd(AdKey key) {
        synchronized (this) {
            return queues.get(key).peek();
        }

    }

    public AdInfo pollAd(AdKey key) {
        synchronized (this) {
            return queues.get(key).poll();
        }
    }

    public int getAdCount(AdKey key) {
        synchronized (this) {
            return queues.get(key).size();
        }
    }
}
