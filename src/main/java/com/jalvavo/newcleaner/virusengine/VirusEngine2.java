/*
 * Holds one process-wide virus scan engine that wires a two-layer cache, a result delivery, a scan
 * controller and two threads around three priority queues. init() builds these parts once, starts
 * a background cache warm-up, and launches a CacheScanDispatcher reading the input queue and a
 * ScanWorker reading the output queue. Callers queue ScanEntry requests with addEntry or
 * addEntries; the dispatcher answers cache hits itself and forwards misses to the output queue.
 * startScan() clears the queues and the controller's state, records a new scan time, and then
 * tells the controller to start. delivery, cache, controller and context stay null until init()
 * runs.
 */
package com.jalvavo.newcleaner.virusengine;

import android.content.Context;
import android.net.Uri;

import com.jalvavo.basemodule.log.Logger;
import com.jalvavo.newcleaner.virusengine.cache.CacheStore;
import com.jalvavo.newcleaner.virusengine.cache.database.impl.CacheDatabaseImpl;
import com.jalvavo.newcleaner.virusengine.cache.memory.impl.MemoryCacheImpl;
import com.jalvavo.newcleaner.virusengine.scanresult.ScanController;
import com.jalvavo.newcleaner.virusengine.scanresult.ScanNotifier;
import com.jalvavo.newcleaner.virusengine.entry.ScanEntry;
import com.jalvavo.newcleaner.virusengine.func_interface.IRealTimeScanListener;
import com.jalvavo.newcleaner.virusengine.func_interface.IScanListener;
import com.jalvavo.newcleaner.virusengine.func_interface.IScanScheduleCallback;
import com.jalvavo.newcleaner.virusengine.func_interface.ScanMessage;
import com.jalvavo.newcleaner.virusengine.func_interface.ScanResultDelivery;
import com.jalvavo.newcleaner.virusengine.init.InitHelper;
import com.jalvavo.newcleaner.virusengine.schedule.ContextScanStrategy;

import java.util.Collection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;

public class VirusEngine2 {
    private Context context;

    private CacheStore cache;

    private ScanController controller;

    private CacheScanDispatcher scanDispatcher;

    private ScanWorker scanWorker;

    private IScanScheduleCallback scheduleCallback;

    private ScanMessage message;

    private ScanResultDelivery delivery;

    /**
     * Holds requests from addEntry and addEntries and is read by the dispatcher. With no
     * comparator, the queue orders entries by ScanEntry's own compareTo rather than by arrival.
     */
    private final PriorityBlockingQueue<ScanEntry> inputQueue = new PriorityBlockingQueue<>();

    /**
     * Filled by the dispatcher with forwarded requests and shared with both the controller and the
     * ScanWorker.
     */
    private final PriorityBlockingQueue<ScanEntry> outputQueue = new PriorityBlockingQueue<>();

    /**
     * Passed only to the controller.
     */
    private final PriorityBlockingQueue<ScanEntry> controllerQueue = new PriorityBlockingQueue<>();

    /**
     * Runs the cache warm-up and is handed out through getExecutor, creating threads on demand and
     * reusing idle ones.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Set only at the end of startThreads. If init throws before that point, the flag stays false
     * and a later init call builds everything again.
     */
    private volatile boolean initialized = false;

    private volatile boolean scanEnabled = false;

    private volatile boolean started = false;

    /**
     * The instance is created when Holder is first loaded, on the first getInstance call, and
     * class initialization makes that happen once.
     */
    private static class Holder {
        private static final VirusEngine2 instance = new VirusEngine2();
    }

    public static VirusEngine2 getInstance() {
        return Holder.instance;
    }

    private VirusEngine2() { }

    public void init(final Context context) throws Exception {

        try {

            if (initialized) {
                return;
            }

            // Keeps the application context, so the singleton does not hold on to a shorter-lived
            // context.
            this.context = context.getApplicationContext();

            cache = new CacheManager(new MemoryCacheImpl(), new CacheDatabaseImpl(this.context));

            delivery = new DefaultVirusScanDeliveryImpl(new ScanDeliveryHandler());

            message = new ScanMessageImpl();

            ScanNotifier notifier = new ScanNotifier(this.context, cache, delivery, message);

            controller = new ScanController(context, controllerQueue,
                    outputQueue, delivery, cache, message, notifier);

            // This dispatcher is replaced in startThreads before it is ever started.
            scanDispatcher = new CacheScanDispatcher(inputQueue, outputQueue,
                    controller, cache, delivery, message);

            InitHelper.getInstance().setup(this.context, null);

            // Warm-up runs on the executor, so init returns without waiting for the database to be
            // copied into memory. Lookups made before the copy finishes fall back to the database.
            executor.execute(new CacheClearTask());

            startThreads();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    public ScanMessage getMessage() {
        return message;
    }

    public boolean isRunning() {
        // The cast relies on init having created a DefaultVirusScanDeliveryImpl; before init,
        // getDelivery() returns null.
        return ((DefaultVirusScanDeliveryImpl) getDelivery()).running;
    }

    public void addRealTimeListener(String id, IRealTimeScanListener listener) {
        ((DefaultVirusScanDeliveryImpl) getDelivery()).addRealTimeListener(id, listener);
    }

    public void addScanListener(IScanListener listener) {
        ((DefaultVirusScanDeliveryImpl) getDelivery()).addScanListener(listener);
    }

    public void setScanEnabled(boolean scanEnabled) {
        this.scanEnabled = scanEnabled;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    /**
     * 开启分发线程和扫描线程
     */
    private void startThreads() {

        // 先停止已经存在的线程，避免重复启动
        stopThreads();

        Logger.forTag("VirusEngine").debug("invoked");
        // stopThreads only signals the old threads. The new ones are created right away, so an old
        // dispatcher may still finish its current request while its replacement takes from the
        // same input queue.
        scanDispatcher = new CacheScanDispatcher(inputQueue, outputQueue,
                controller, cache, delivery, message);

        scanDispatcher.start();

        scanWorker = new ScanWorker(outputQueue, controller);
        scanWorker.start();

        initialized = true;
    }

    /**
     * 启动扫描入口
     */
    public void startScan() {
        // Clearing first drops requests and controller state left from an earlier scan and posts
        // code 3 through delivery, all before the new start time is set.
        clearAll();

        message.setThisScanTime(System.currentTimeMillis());

        Logger.forTag("VirusEngine").warn("===本次扫描开始时间UTC %d", System.currentTimeMillis());

        controller.startScan();
    }

    private void ensureThreads() {

        // Recreates only a thread that is missing or has ended, such as a dispatcher that left its
        // loop after shutdown().
        if (scanDispatcher == null || !scanDispatcher.isAlive()) {
            scanDispatcher = new CacheScanDispatcher(inputQueue, outputQueue,
                    controller, cache, delivery, message);

            scanDispatcher.start();
        }

        if (scanWorker == null || !scanWorker.isAlive()) {
            scanWorker = new ScanWorker(outputQueue, controller);
            scanWorker.start();
        }
    }

    private void stopThreads() {

        if (scanDispatcher != null) {
            scanDispatcher.shutdown();
        }
        if (scanWorker != null) {
            scanWorker.shutdown();
        }
    }

    public void clearAll() {
        if (controller != null)
            controller.clear();
        if (inputQueue != null)
            inputQueue.clear();
        if (outputQueue != null)
            outputQueue.clear();
        if (controllerQueue != null)
            controllerQueue.clear();

        delivery.postScanInfo(3, null);
    }

    /**************************
     ** 请求扫描
     **************************/

    public void addEntries(Collection<ScanEntry> entries) {
        // Queued without the thread check that addEntry does for 288 requests.
        inputQueue.addAll(entries);
    }

    public void addEntry(ScanEntry entry) {
        // Only 288 requests restart dead threads before being queued; other requests are queued
        // without that check.
        if (entry.scanFlags == 288) {
            ensureThreads();
            inputQueue.add(entry);

        }
        else {
            inputQueue.add(entry);
        }
    }

    public ScanResultDelivery getDelivery() {
        return delivery;
    }

    public IScanScheduleCallback getScheduleCallback() {
        // With no callback set, a new default is built on each call and is not stored.
        if (scheduleCallback == null) {
            return new ContextScanStrategy.DefaultScheduleCallback();
        }
        return scheduleCallback;
    }

    public void setScheduleCallback(IScanScheduleCallback callback) {
        scheduleCallback = callback;
    }

    public Context getContext() {
        // context is assigned in init, so this call needs init to have run.
        return context.getApplicationContext();
    }

    public Uri getViruscachesUri() {
        String authority = "content://" + context.getPackageName() + ".provider.virus/viruscaches";
        return Uri.parse(authority);
    }

    public Uri getPrivacycachesUri() {
        String authority = "content://" + context.getPackageName() + ".provider.privacy/privacycaches";
        return Uri.parse(authority);
    }

    // 预加载缓存任务
    private class CacheClearTask implements Runnable {
        @Override
        public void run() {
            if (cache != null)
                cache.warmUp();
        }
    }

}
