/*
 * The engine reports through postScanInfo codes: 0 starts a scan and empties the result list, 1
 * delivers one verdict, 2 finishes and hands every listener a copy of the list, and 3 cancels and
 * empties it. Callers may be on any thread. The result list is guarded by this object's lock and
 * the listener collections are concurrent. Every listener call is posted to the handler, so it
 * runs on the main thread in posting order.
 */
package com.jalvavo.newcleaner.virusengine;

import com.jalvavo.newcleaner.virusengine.entry.ScanEntry;
import com.jalvavo.newcleaner.virusengine.entry.ScanInfo;
import com.jalvavo.newcleaner.virusengine.func_interface.IRealTimeScanListener;
import com.jalvavo.newcleaner.virusengine.func_interface.IScanListener;
import com.jalvavo.newcleaner.virusengine.func_interface.ScanResultDelivery;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the engine's verdicts to the listeners on the main thread. A verdict on a real-time entry
 * (scanFlags 288) goes to the real-time listener registered for its package, once; the others
 * go to the scan listeners and are counted for the running scan.
 */
public class DefaultVirusScanDeliveryImpl implements ScanResultDelivery {
    /**
     * Set by codes 0, 2 and 3; volatile, so other threads see the change.
     */
    volatile boolean running;

    private final ScanDeliveryHandler handler;
    private final List<IScanListener> scanListeners = new CopyOnWriteArrayList<>();
    /**
     * One listener per package name; a second add for the same package replaces the first.
     */
    private final Map<String, IRealTimeScanListener> realTimeListeners = new ConcurrentHashMap<>();
    private final List<ScanInfo> results = new ArrayList<>();

    public DefaultVirusScanDeliveryImpl(ScanDeliveryHandler handler) {
        this.handler = handler;
    }

    public void addRealTimeListener(String id, IRealTimeScanListener listener) {
        realTimeListeners.put(id, listener);
    }

    public void addScanListener(IScanListener listener) {
        // A listener added twice is ignored, so it is never called twice for one verdict.
        if (!scanListeners.contains(listener)) {
            scanListeners.add(listener);
        }
    }

    public void removeScanListener(IScanListener listener) {
        scanListeners.remove(listener);
    }

    /** How many verdicts the running scan has had. */
    public synchronized int getResultCount() {
        return results.size();
    }

    /** Runs one call on a listener on the main thread. */
    public void post(Runnable call) {
        handler.post(call);
    }

    @Override
    public void postScanInfo(int code, ScanInfo info) {
        postScanInfo(code, info, null);
    }

    @Override
    public void postScanInfo(int code, final ScanInfo info, ScanEntry entry) {
        // Codes other than 0 to 3 are ignored.
        switch (code) {
            case 0:
                synchronized (this) {
                    results.clear();
                }
                running = true;
                break;
            case 1:
                if (info == null) {
                    return;
                }
                // Real-time verdicts are not added to results, so they never count toward
                // getResultCount.
                if (entry != null && entry.scanFlags == 288) {
                    // remove makes delivery one-shot; a later verdict for the same package with no
                    // new listener is dropped.
                    final IRealTimeScanListener listener = realTimeListeners.remove(entry.packageName);
                    if (listener != null) {
                        handler.post(() -> listener.onScanRealTimeComplete(info));
                    }
                    return;
                }
                // Captured under the lock, so each listener sees the count that includes this
                // verdict; e.g. the third verdict reports 3.
                final int current;
                synchronized (this) {
                    results.add(info);
                    current = results.size();
                }
                for (final IScanListener listener : scanListeners) {
                    handler.post(() -> listener.onScanOneComplete(current, info));
                }
                break;
            case 2:
                running = false;
                final List<ScanInfo> finished;
                synchronized (this) {
                    // A copy, so a later code 0 or 3 that clears results cannot change the list
                    // the listeners receive.
                    finished = new ArrayList<>(results);
                }
                for (final IScanListener listener : scanListeners) {
                    handler.post(() -> listener.onScanFinish(finished));
                }
                break;
            case 3:
                running = false;
                synchronized (this) {
                    results.clear();
                }
                break;
        }
    }
}
