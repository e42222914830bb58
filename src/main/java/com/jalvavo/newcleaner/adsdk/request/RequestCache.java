/*
 * Keeps at most one request per key in a map guarded by this object's lock, and hands out request
 * sequence numbers. Lookups, inserts and removals ignore null or empty keys, so a request with
 * such a key is never cached.
 */
package com.jalvavo.newcleaner.adsdk.request;

import android.text.TextUtils;

import com.jalvavo.basemodule.log.Logger;
import com.jalvavo.newcleaner.adsdk.loader.AdKey;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class RequestCache {
    private final Map<String, AdRequest> requests = new HashMap<>();

    /**
     * Starts at 0, so the first number handed out is 1.
     */
    private final AtomicInteger sequence = new AtomicInteger();

    public synchronized void remove(String requestKey) {
        if (TextUtils.isEmpty(requestKey)) {
            return;
        }
        if (requests.containsKey(requestKey)) {
            requests.remove(requestKey);
        }
    }

    public synchronized AdRequest get(String requestKey) {
        if (!TextUtils.isEmpty(requestKey) && requests.containsKey(requestKey)) {
            return requests.get(requestKey);
        }
        return null;
    }

    public synchronized void put(String requestKey, AdRequest request) {
        if (TextUtils.isEmpty(requestKey)) {
            return;
        }
        requests.put(requestKey, request);
    }

    public int nextSequence() {
        int curr = sequence.incrementAndGet();
        // incrementAndGet wraps past Integer.MAX_VALUE to a negative value; that case restarts the
        // counter at 1, so returned numbers are never zero or negative.
        if (curr < 0) {
            curr = 1; // 溢出后重置为1
            sequence.set(1);
        }
        return curr;
    }

    public Collection<AdRequest> getAll() {
        // Returns the live view of the map, so a caller that may remove entries while looping,
        // like retryPausedRequests, copies it first.
        return requests.values();
    }

    public void logPendingKeys() {
        Iterator iterator = requests.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry obj = (Map.Entry) iterator.next();
            Logger.debug("ultra_adsdk","这时，队列中的任务key为 "+obj.getKey());
        }
    }

    public static boolean isWhitelisted(String key) {
        // Whitelisted keys keep running while the scheduler is paused.
        return AdKey.getAgencyList().contains(key);
    }
}
