/*
 * Runs a junk scan and clean on the shared JunkEngineCore and turns the engine's numeric events
 * into CacheScanCallback calls. The engine calls engineListener, which forwards most event codes
 * as Message.what values to ScanHandler; that handler runs on the Looper of the thread that called
 * startScan and updates the scanner's counters and the callback. While a scan runs, a ScanTask
 * repeats every 50 ms: it moves a displayed size toward cacheSize and publishes package names to
 * show as the scan path. The expected order is setConfig and setCallback, then startScan; handler
 * code 42 runs onScanFinished, which fills junkItems; startClean then passes the filtered items to
 * the engine, and event 13 ends the clean.
 */
package com.jalvavo.newcleaner.junk.scan;

import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.jalvavo.basemodule.log.Logger;
import com.jalvavo.basemodule.util.ByteFormatUtils;
import com.jalvavo.newcleaner.MyApplication;
import com.jalvavo.newcleaner.junk.data.prefs.SizePreferences;
import com.jalvavo.newcleaner.junk.data.CacheItem;
import com.jalvavo.newcleaner.junk.data.JunkSizeEvent;
import com.jalvavo.newcleaner.junk.engine.bean.ApkJunk;
import com.jalvavo.newcleaner.junk.engine.bean.ApkModel;
import com.jalvavo.newcleaner.junk.engine.bean.JunkGroup;
import com.jalvavo.newcleaner.junk.engine.bean.JunkItem;
import com.jalvavo.newcleaner.junk.engine.bean.JunkScanItem;
import com.jalvavo.newcleaner.junk.engine.bean.JunkItem3;
import com.jalvavo.newcleaner.junk.engine.bean.CacheConfig;
import com.jalvavo.newcleaner.junk.engine.bean.MediaFile;
import com.jalvavo.newcleaner.junk.engine.cache.JunkEngine;
import com.jalvavo.newcleaner.junk.engine.cache.JunkEngineCore;
import com.jalvavo.newcleaner.junk.engine.cache.JunkSizeCache;
import com.jalvavo.newcleaner.junk.engine.cache.UpdateInfo;
import com.jalvavo.newcleaner.junk.utils.DeviceStateUtils;
import com.jalvavo.newcleaner.junk.utils.system.SystemCacheManager;
import com.jalvavo.newcleaner.junk.utils.system.SystemPackages;
import com.jalvavo.newcleaner.util.PreferenceHelper;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class JunkCacheScanner implements CacheScanController {
    /**
     * 15 × 60 × 1000 = 900,000 ms; startScan refuses to scan again until this much time has passed
     * since lastCleanTime.
     */
    public final static int CLEAN_INTERVAL = 15 * 60 * 1000;
    /**
     * Passed as the flag to engine.startScan and engine.startClean; ScanHandler also uses
     * FLAG_SCAN + 1 = 2 as the count of events 12/26 that must arrive before it reports media
     * size.
     */
    private static final int FLAG_SCAN = 1;
    private static final String TAG = "c";
    List<JunkGroup> sourceGroups;
    /**
     * Null until onScanFinished fills it from the engine; filterItems prunes it in place and
     * startClean copies it for the engine.
     */
    private List<JunkScanItem> junkItems;
    private ScanTask scanTask;
    private CacheConfig config;
    private ScanHandler handler;
    CacheScanCallback callback;
    private JunkEngineCore engine = JunkEngineCore.getInstance();

    /**
     * scanRound counts events 12 and 26; hitCount counts events 4 and 21 when secondary storage
     * exists; startScan resets both.
     */
    private int scanRound = 0;
    private int hitCount = 0;

    /**
     * Merged from UpdateInfo objects carried by engine event 1000000001; stays null until the
     * first one, and both size getters return 0 while it is null.
     */
    private UpdateInfo summary = null;
    private StringBuffer logBuffer = new StringBuffer();
    /**
     * Highest percentage already reported, so progress shown to the callback never moves
     * backwards.
     */
    private int lastPercent = 0;
    /**
     * True from startClean until event 13; while it is set, ScanHandler stops scan-path and
     * progress updates, and engine event 81 is forwarded.
     */
    private boolean cleaning = false;
    /**
     * Reset by startScan, increased by events 35 and 3, then replaced by summary.checkedScanSize
     * in onScanFinished; ScanTask animates toward it and onCleanFinish reports it.
     */
    private long cacheSize = 0L;
    /**
     * Engine total at scan finish; a value under 100 bytes is treated as nothing to clean by both
     * onScanFinished and startClean.
     */
    private long scannedSize = 0L;
    private long cleanedSize;
    /**
     * Held in seconds, not milliseconds, to match refreshCacheState's comparison.
     */
    private long lastCheckTime = 0L;
    public JunkCacheScanner(List<JunkGroup> list) {
        this.sourceGroups = list;
    }

    @Override
    public void setCallback(CacheScanCallback callback) {
        this.callback = callback;
    }

    /**
     * Before finish (state != 42) the size is capped at 12 GiB via capSize; after finish it is
     * passed through unchanged.
     */
    private void reportSize(long size, boolean reportCache) {
        if (state == 42) {
            if (callback != null) {
                callback.onScanSizeChanged(size);
            }
        } else {
            long size2 = capSize(size);
            if (callback != null) {
                callback.onScanSizeChanged(size2);
            }
        }
    }


    /**
     * Drops items of type 0 and 13 and items whose removeUnchecked returns true, and collapses the
     * rest. It returns true only when no item was dropped for being unchecked and no kept item
     * lost children; e.g. a kept item whose child count goes from 5 to 3 makes it return false.
     */
    public boolean filterItems() {
        boolean unSelectAny = true;
        // An explicit Iterator allows removal during the loop without a
        // ConcurrentModificationException.
        Iterator<JunkScanItem> itor = junkItems.iterator();

        while (itor.hasNext()) {
            JunkScanItem item = itor.next();
            int itemType = item.getJunkType();
            if (itemType == 0 || itemType == 13) {
                itor.remove();
                continue;
            }

            // The child count is read before removeUnchecked so a partly deselected item can be
            // detected by comparing afterwards.
            int oldChildSize = item.getChildSize();
            if (item.removeUnchecked()) {
                itor.remove();
                unSelectAny = false;
                continue;
            } else if (oldChildSize != item.getChildSize()) {
                unSelectAny = false;
            }

            item.setExpanded(false);
        }

        return unSelectAny;
    }


    /**
     * Sets the system cache cleaned timeout to 240,000 ms (4 minutes) and clears the need-refresh
     * flag on every call. lastCheckTime only advances once 5 seconds have passed; e.g. a last
     * check at 1000 s and a call at 1003 s returns early.
     */
    private void refreshCacheState() {

        SystemCacheManager.setCleanedTimeout(4 * 60 * 1000);

        SizePreferences pref = SizePreferences.getInstance(MyApplication.instance.getContext());
        pref.setNeedRefresh(false);
        long currentTime = System.currentTimeMillis() / 1000;
        if ((currentTime - lastCheckTime) < ( 5)) {
            return;
        }
        lastCheckTime = currentTime;
    }

    @Override
    public void cancelScan() {
        // scanTask exists only after startScan gets past the clean-interval check.
        scanTask.cancel(true);
    }

    /**
     * Total scanned size from the merged summary.
     */
    public long getCacheSize() {
        if (summary == null) {
            return 0L;
        }
        return summary.scanSize;
    }

    /**
     * Process part of the summary, passed to onScanFinish as the cleanable size.
     */
    public long getCleanableSize() {
        if (summary == null) {
            return 0L;
        }
        return summary.processScanSize;
    }
    private long cleanedBytes = 0L;

    private boolean finished = false;
    /**
     * byUser is only forwarded to onScanFinish. The method stops the progress task, fetches the
     * final item list and sizes, and then either reports nothing to clean or reports the results.
     */
    private void onScanFinished(final boolean byUser) {
        // stopped is set before the cancel so the ScanTask loop and onProgressUpdate stop
        // publishing.
        stopped = true;
        scanTask.cancel(true);

        junkItems = engine.getJunkItems(true, -1, true);
        // From here on reportSize passes sizes through without the 12 GiB cap.
        state = 42;

        if (summary == null) {
            cacheSize = 0;
        } else {
            cacheSize = summary.checkedScanSize;
        }
        // The threshold checks below use the engine's total, not the summary.
        scannedSize = engine.getTotalJunkSize();
        long cleanableSize = getCleanableSize();

        // 419430400 = 400 × 1048576, so totals of 400 MiB or more post a JunkSizeEvent carrying the
        // formatted size.
        if (scannedSize >= 419430400L) {
            JunkSizeEvent event = new JunkSizeEvent();
            final String[] array = new String[2];
            ByteFormatUtils.splitSizeParts(scannedSize, array);
            event.sizeText = array[0] + array[1];
            EventBus.getDefault().post(event);
        }

        // Stores the final total in the shared size cache under key 1.
        JunkSizeCache.getInstance().updateSize(1, scannedSize);

        // Under 100 bytes the callback gets onNeedNotClean instead of onScanFinish, and junkItems
        // stays set for a later startClean.
        if (scannedSize < 100L) {
            if (callback != null) {
                callback.onNeedNotClean();
            }
            return;
        }

        if (callback != null) {
            callback.onScanFinish(byUser, junkItems,
                    cacheSize, scannedSize, cleanableSize);
        }

        String log = logBuffer.toString();
        if (log.length() > 1) {
            log = log.substring(1);

        }
    }

    /**
     * Running sum of event 10 increments, clamped to that event's total.
     */
    private int progressBase;
    @Override
    public void unregisterListener() {
        if (engine != null) {
            engine.stopScan();
            engine.removeListener(engineListener);
        }
    }

    /**
     * Called by the engine, so most cases only relay the code to handler and leave callback work
     * to the Looper thread. Events 0, 16 and 1000000001 also change state here directly. The same
     * listener is registered for scanning in startScan and for cleaning in startClean.
     */
    private JunkEngine.EngineListener engineListener = new JunkEngine.EngineListener() {
        private long lastReportTime = 0;

        @Override
        public void onEngineEvent(int event, int arg1, int arg2, Object object) {
            switch (event) {
                case 3:
                    handler.sendMessage(handler.obtainMessage(event));

                    // In fast mode the engine is set idle and code 42 is queued right after event
                    // 3, so the scan finishes without waiting for event 28.
                    if (isFastModeEnabled()) {
                        engine.setState(JunkEngine.EngineState.IDLE);
                        handler.sendEmptyMessage(42);
                    }
                    break;

                case 4:
                    handler.sendMessage(handler.obtainMessage(event));
                    break;

                case 5:
                    handler.sendMessage(handler.obtainMessage(event));
                    break;

                case 12:
                    handler.sendMessage(handler.obtainMessage(event));
                    break;

                case 13:
                    // The throttle resets when a clean ends, so the first event 16 of the next
                    // clean is forwarded immediately.
                    lastReportTime = 0;
                    handler.sendMessage(handler.obtainMessage(event));
                    break;

                case 14:
                    handler.sendEmptyMessage(event);
                    break;

                case 25:
                    handler.sendMessage(handler.obtainMessage(event));
                    break;

                case 26:
                case 27:
                    handler.sendMessage(handler.obtainMessage(event));
                    break;

                // Event 28 becomes handler code 42, which runs onScanFinished.
                case 28:
                    handler.sendEmptyMessage(42);
                    break;

                case 29:
                    handler.sendEmptyMessage(event);
                    break;

                case 0:
                    // Package names go straight into the task's ConcurrentLinkedQueue, which can
                    // take them from the engine thread; they are dropped once the scan has
                    // stopped.
                    if (!stopped)
                        scanTask.cachePackages.add((String) object);
                    break;
                case 10:
                    // arg1 is the progress increment and arg2 the total it is measured against.
                    handler.sendMessage(handler.obtainMessage(event, arg1, arg2));
                    break;

                case 16:
                    // Size of the removed item by type; ApkModel and unknown types count as 0.
                    long size;
                    if (object instanceof JunkItem) {
                        size = ((JunkItem) object).getSize();
                    } else if (object instanceof ApkModel) {
                        size = 0L;
                    } else if (object instanceof JunkItem3) {
                        size = ((JunkItem3) object).getSize();
                    } else if (object instanceof CacheItem) {
                        size = ((CacheItem) object).getCacheSize();
                    } else if (object instanceof ApkJunk) {
                        size = ((ApkJunk) object).getSize();
                    } else if (object instanceof MediaFile) {
                        size = ((MediaFile) object).getSize();
                    } else {
                        size = 0L;
                    }
                    // Both totals grow on every event, even when the message below is throttled,
                    // so the sums stay complete although the handler sees fewer messages.
                    cleanedSize = cleanedSize + size;
                    cleanedBytes = cleanedBytes + size;
                    if (fastMode) {
                        handler.sendMessage(handler.obtainMessage(event, 0, 0, object));
                        break;
                    }
                    // report at most once every 50 ms
                    if (lastReportTime != 0 && System.currentTimeMillis() - lastReportTime < 50) {
                        break;
                    }
                    // e.g. a report at 1000 ms causes the event at 1030 ms to be skipped, and the
                    // one at 1060 ms is sent.
                    lastReportTime = System.currentTimeMillis();
                    handler.sendMessage(handler.obtainMessage(event, 0, 0, object));
                    break;

                case 21:
                    handler.sendMessage(handler.obtainMessage(event));
                    break;

                case 31:
                    handler.sendMessage(handler.obtainMessage(event, 0, 0, object));
                    break;
                case 35:
                    handler.sendMessage(handler.obtainMessage(event, 0, 0, object));
                    break;
                case 81:
                    if (cleaning || fastMode) {
                        handler.sendMessage(handler.obtainMessage(event, 0, 0, object));
                    }
                    break;
                case 1000000001:
                    if (object != null) {
                        // Merged on the engine thread, so summary is replaced here, not on the
                        // handler thread.
                        summary = ((UpdateInfo) object).updateFrom(summary);
                    }
                    break;

                default:

                    break;
            }
        }
    };
    /**
     * Static and volatile: it is shared by all scanner instances and threads, and is loaded from
     * preferences lazily when it is still 0.
     */
    private static volatile long lastCleanTime;

    /**
     * -1 while scanning and 42 after finish; only the value 42 is tested.
     */
    private int state = -1;
    /**
     * Volatile because the ScanTask worker and the engine thread read it while the Looper thread
     * writes it.
     */
    private volatile boolean stopped = true;

    @Override
    public void startScan() {
        // A scan already in progress is not restarted.
        if (started && !stopped) {
            return;
        }

        // A new Handler per run, bound to the calling thread's Looper, so startScan must be called
        // from a thread that has one.
        handler = new ScanHandler(this);

        started = true;
        stopped = false;
        finished = false;



        if (lastCleanTime == 0) {
            lastCleanTime = (Long) PreferenceHelper.get("last_clean_time", 0L);
        }

        // e.g. a clean 10 minutes ago gives 600,000 < 900,000 ms, so onInCacheTime is called and
        // no scan starts.
        long diff = System.currentTimeMillis() - lastCleanTime;
        if (diff < CLEAN_INTERVAL) {
            if (callback != null) {
                Logger.error(TAG,"还在清理的时间内onInCacheTime");
                callback.onInCacheTime();
            }

            stopped = true;
            return;
        }

        // Per-run counters and results are reset before the engine can send events for this run.
        scanRound = 0;
        hitCount = 0;
        summary = null;
        cacheSize = 0L;
        state = -1;

        // Results left from a previous run are cleared so they do not mix into this one.
        if (engine.getScanResults() != null) {
            engine.getScanResults().clear();
        }

        // The listener is registered before the engine starts, so early events are not lost; the
        // task that takes the engine's package names (event 0) exists before them.
        scanTask = new ScanTask(this);
        engine.addListener(engineListener);
        engine.startScan(FLAG_SCAN, true);


        // Runs on the thread-pool executor, so other queued AsyncTasks do not delay it.
        scanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // onScanStart is delayed 500 ms and skipped if the scan has already stopped or the
        // callback is gone.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (callback != null && !stopped) {
                    callback.onScanStart();
                }
            }
        }, 500);
    }

    /**
     * Updates both the static copy and the stored preference that startScan's interval check
     * reads.
     */
    public void saveCleanTime() {
        lastCleanTime = System.currentTimeMillis();
        PreferenceHelper.put("last_clean_time", lastCleanTime);
    }

    @Override
    public void startClean() {
        // A clean already in progress is not started twice.
        if (cleaning && !stopped) {
            return;
        }

        // scannedSize is 0 until onScanFinished sets it, so a call before a scan finishes also
        // ends here.
        if (scannedSize < 100L) {
            if (!finished) {
                saveCleanTime();
            }

            if (callback != null) {
                callback.onNeedNotClean();
            }

            return;
        }

        cleaning = true;
        // filterItems prunes junkItems in place; the copy gives the engine and SystemCacheManager
        // a separate list.
        filterItems();
        List<JunkScanItem> items = new ArrayList<>();

        items.addAll(junkItems);

        SystemCacheManager.cleanSystemCache(items);
        engine.setCleanItems(items);

        engine.startClean(FLAG_SCAN);

        // An empty sizeText clears any large-size text posted when the scan finished.
        JunkSizeEvent event = new JunkSizeEvent();
        event.sizeText = "";
        EventBus.getDefault().post(event);

        // Scanning is switched off for the clean, and the same listener now receives clean events
        // such as 16 and 13.
        engine.setScanEnabled(false);
        engine.addCleanListener(engineListener);
        if (callback != null) {
            callback.onCleanStart();
        }
    }

    @Override
    public boolean isCleaning() {
        return cleaning;
    }

    /**
     * Without a config, fast mode is off.
     */
    private boolean isFastModeEnabled() {
        if (config != null) {
            return config.isFastMode();
        }
        return false;
    }

    /**
     * Copies each include flag onto the shared engine instance, so the flags apply to every scan
     * that uses it.
     */
    @Override
    public void setConfig(CacheConfig config) {
        this.config = config;
        if (config != null) {
            this.engine.includeSystemCache = config.isIncludeSystemCache();

            this.engine.includeResidual = config.isIncludeResidual();

            this.engine.includeApk = config.isIncludeApk();

            this.engine.includeAds = config.isIncludeAds();
            this.engine.includeMemory = config.isIncludeMemory();
            this.engine.includeMedia = config.isIncludeMedia();

            this.engine.includeLargeFiles = config.isIncludeLargeFiles();

        }
    }

    /**
     * Holds the scanner through a WeakReference, so queued messages do not keep it alive; each
     * message is dropped once the scanner is collected.
     */
    static class ScanHandler extends Handler {

        private WeakReference<JunkCacheScanner> ownerRef;
        long lastUpdateTime = 0;
        boolean hasCleanedAny = false;
        boolean hasFoundItem = false;
        long totalTime;

        public ScanHandler(JunkCacheScanner owner) {
            this.ownerRef = new WeakReference<JunkCacheScanner>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            JunkCacheScanner owner = ownerRef.get();
            if (owner == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    // Path names are shown only during scanning, not after finish or while
                    // cleaning.
                    if (!owner.finished && !owner.cleaning && owner.callback != null) {
                        owner.callback.onScanPath((String) msg.obj);
                    }
                    break;

                case 10:
                    if (!owner.finished && !owner.cleaning) {
                        // e.g. arg1 = 30, arg2 = 200 and base 150 give 180 and 90%; another 30 is
                        // clamped to 200, giving 100%.
                        owner.progressBase += msg.arg1;
                        if (owner.progressBase > msg.arg2) {
                            owner.progressBase = msg.arg2;
                        }
                        int curProgress = (int) (owner.progressBase * 100.0F / msg.arg2);
                        if (curProgress > owner.lastPercent) {
                            owner.lastPercent = curProgress;
                        }
                        if (owner.callback == null)
                            return;
                        owner.callback.onResult(owner.lastPercent);
                    }
                    return;

                case 16:
                    if (msg.obj instanceof JunkItem) {
                        JunkItem item = (JunkItem) msg.obj;
                        if (!hasFoundItem && item.getType() == 1) {
                            if (!owner.fastMode) {
                                hasFoundItem = true;
                            }
                        } else {
                            item.getType();
                        }
                    } else if (msg.obj instanceof ApkModel) {
                        ApkModel model = (ApkModel) msg.obj;
                        model.getFilePath();
                    } else if (msg.obj instanceof JunkItem3) {
                        JunkItem3 pem = (JunkItem3) msg.obj;
                        pem.getValue();
                    } else if (msg.obj instanceof CacheItem) {
                        CacheItem entity = (CacheItem) msg.obj;
                        entity.getAppName();

                        if (!hasCleanedAny && !owner.fastMode) {
                            hasCleanedAny = true;
                        }
                    } else if (msg.obj instanceof ApkJunk) {
                        try {
                            ApkJunk junkItem = (ApkJunk) msg.obj;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    // The cleaned totals are capped at 12 GiB after each forwarded item.
                    owner.cleanedSize = owner.capSize(owner.cleanedSize);
                    owner.cleanedBytes = owner.capSize(owner.cleanedBytes);

                    break;

                case 4:
                case 21:
                    long cachTmepsize = owner.engine.getTempCacheSize();
                    // Without secondary storage the first event 4/21 reports category 4; with it,
                    // reports start from the second event, after both storages have reported.
                    if (!DeviceStateUtils.hasSecondaryStorage()) {
                        if (owner.callback != null) {
                            owner.callback.onItemScanFinish(4, cachTmepsize);
                        }
                    } else {
                        owner.hitCount++;

                        if (owner.hitCount >= 2 && owner.callback != null) {
                            owner.callback.onItemScanFinish(4, cachTmepsize);
                        }
                    }

                    break;

                case 35:
                    // Event 35 carries a Long that adds to the running cache size.
                    owner.cacheSize = owner.cacheSize + (Long) msg.obj;
                    break;

                case 42:
                    owner.state = 42;
                    // finished guards against running onScanFinished more than once.
                    if (!owner.finished) {
                        owner.onScanFinished(false);
                    }
                    break;

                case 3:
                    if (owner.callback != null) {
                        // Reads summary, which event 1000000001 must have set before event 3
                        // arrives.
                        owner.callback.onItemScanFinish(5, owner.summary.processScanSize);
                    }
                    owner.cacheSize = owner.cacheSize + owner.summary.processCheckedScanSize;
                    break;

                case 5:
                    if (owner.callback != null) {
                        long size = owner.engine.getSystemCacheSize();
                        owner.callback.onItemScanFinish(0, size);
                    }
                    break;

                case 12:
                case 26:
                    owner.scanRound++;
                    // With FLAG_SCAN = 1 the media size is reported from the second event 12/26
                    // on, e.g. once for event 12 then 26.
                    if (owner.scanRound >= FLAG_SCAN + 1) {
                        if (owner.callback != null) {
                            long size = owner.engine.getMediaSize();
                            owner.callback.onItemScanFinish(2, size);
                        }
                    }
                    break;

                case 13:
                    // An end-of-clean event arriving outside a clean is ignored.
                    if (!owner.cleaning) {
                        return;
                    }
                    owner.cleaning = false;

                    owner.refreshCacheState();

                    if (owner.callback != null) {
                        owner.callback.onCleanFinish(owner.cacheSize);
                    }
                    break;

                case 25:
                    if (owner.callback != null) {
                        long size = owner.engine.getResourceSize();
                        owner.callback.onItemScanFinish(3, size);
                    }
                    break;

                case 27:
                    if (owner.callback != null) {
                        long power = owner.engine.getPowerSize();
                        owner.callback.onItemScanFinish(1, power);
                    }
                    break;
            }

        }
    }

    /**
     * Produces the visible scan animation in the background while the engine does the real work.
     */
    static class ScanTask extends AsyncTask<Object, Object, Boolean> {
        /**
         * pendingPackages holds every installed package and is rotated; cachePackages holds names
         * from engine event 0 and takes priority.
         */
        LinkedBlockingQueue<String> pendingPackages;
        ConcurrentLinkedQueue<String> cachePackages;
        WeakReference<JunkCacheScanner> ownerRef;
        private boolean cancelled = false;

        ScanTask(JunkCacheScanner owner) {
            pendingPackages = new LinkedBlockingQueue<String>();
            cachePackages = new ConcurrentLinkedQueue<String>();
            ownerRef = new WeakReference<JunkCacheScanner>(owner);
            List<PackageInfo> infos = SystemPackages.getInstance().getInstalledPackages();
            // A null package list leaves pendingPackages empty.
            if (infos == null)
                return;
            for (int i = 0, N = infos.size(); i < N; i++) {
                String pkgName = infos.get(i).packageName;
                pendingPackages.add(pkgName);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // cancel(true) interrupts the worker, so the sleep in doScan throws and the loop
            // breaks; this flag stops any later progress updates.
            cancelled = true;
            cancel(true);
            cachePackages.clear();
        }

        @Override
        protected Boolean doInBackground(Object[] objects) {
            return doScan(objects);
        }

        // Moves a displayed size step by step toward the real cache size and cycles through package names.
        protected Boolean doScan(Object... objects) {
            long mockSize = 0L;
            while (true) {
                if (cancelled) {
                    return true;
                }

                JunkCacheScanner owner = ownerRef.get();
                if (owner == null || owner.stopped) {
                    break;
                }

                // e.g. cacheSize 2 GiB and mockSize 0: the diff is over 1 GiB, so 2% (42,949,672)
                // is added; below 1 MiB the step is 25%. A negative diff moves mockSize down by
                // 25% of the gap.
                long diff = owner.cacheSize - mockSize;
                if (diff > 1073741824L) {
                    mockSize += diff * 0.02d;
                } else if (diff > 1048576L) {
                    mockSize += diff * 0.1d;
                } else {
                    mockSize += diff * 0.25d;
                }

                String pkgName = null;
                // Names reported by the engine come first; otherwise the head of pendingPackages
                // is taken and re-added at the tail, so installed packages repeat in a cycle.
                if (cachePackages != null && !cachePackages.isEmpty()) {
                    pkgName = cachePackages.poll();
                } else {
                    pkgName = pendingPackages.poll();
                    if (pkgName != null) {
                        pendingPackages.add(pkgName);
                    }
                }

                if (pkgName == null) {
                    pkgName = "";
                }

                // About 20 updates per second, delivered to onProgressUpdate on the main thread.
                publishProgress(mockSize, pkgName);

                try {
                    Thread.sleep(50);
                    continue;
                } catch (Exception e) {

                }

                // Reached only when the sleep is interrupted; the interrupt flag is cleared and
                // the loop ends.
                Thread.interrupted();

                break;
            }

            return true;
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);

            if (cancelled) {
                return;
            }

            JunkCacheScanner owner = ownerRef.get();

            if (owner == null || owner.stopped) {
                return;
            }

            // The size is passed through reportSize, which caps it at 12 GiB until the scan
            // finishes.
            owner.reportSize(((Long) values[0]).longValue(), false);

            // Handler code 0 shows this name through onScanPath.
            owner.handler.sendMessage(owner.handler.obtainMessage(0,
                0, 0, (String) values[1]));
        }

    }

    @Override
    @Deprecated
    public void onItemFound(JunkItem item) {

    }

    @Override
    @Deprecated
    public void onItemsFound(List<JunkScanItem> junkItems) {

    }

    private boolean started = false;

    /**
     * 12 × 1,073,741,824 = 12,884,901,888 bytes, that is 12 GiB.
     */
    private static final long MAX_CACHE_SIZE = 12884901888L;
    /**
     * e.g. 13 GiB becomes 12 GiB; sizes at or under the limit, including negatives, pass
     * unchanged.
     */
    public static long capSize(long size) {
        return size > MAX_CACHE_SIZE ? MAX_CACHE_SIZE : size;
    }

    /**
     * In fast mode every event 16 is forwarded without throttling and event 81 is forwarded
     * outside cleaning.
     */
    private boolean fastMode = false;

    @Override
    public void onCleanDone() {

    }

    @Override
    public void destroy() {
        // Detaches the engine listener, stops the progress task and drops the callback, so
        // messages still queued produce no callback calls.
        unregisterListener();
        if (scanTask != null) {
            scanTask.cancel(true);
        }
        callback = null;
    }
}
