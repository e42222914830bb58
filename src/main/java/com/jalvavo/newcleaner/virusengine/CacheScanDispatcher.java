/*
 * Runs as a background thread that takes scan requests from an input queue and looks each one up
 * in the cache. On a hit it posts the cached result straight to the delivery; otherwise it
 * forwards the request to an output queue for real scanning. Whenever it finds the input queue
 * empty it enables the scan controller, and after a cache hit it also calls the controller's
 * shutdown. Requests whose scanFlags equal 288 never use a cached result and are always forwarded.
 * shutdown() sets a flag and interrupts the thread, and the loop exits only when an interrupt
 * arrives while that flag is set.
 */
package com.jalvavo.newcleaner.virusengine;

import android.os.Process;

import com.jalvavo.basemodule.log.Logger;
import com.jalvavo.newcleaner.virusengine.cache.CacheEntries;
import com.jalvavo.newcleaner.virusengine.cache.CacheStore;
import com.jalvavo.newcleaner.virusengine.scanresult.ScanController;
import com.jalvavo.newcleaner.virusengine.entry.ScanEntry;
import com.jalvavo.newcleaner.virusengine.entry.ScanInfo;
import com.jalvavo.newcleaner.virusengine.func_interface.ScanMessage;
import com.jalvavo.newcleaner.virusengine.func_interface.ScanResultDelivery;

import java.util.concurrent.BlockingQueue;

/**
 * 扫描请求分发类，相当于一个队列的转发
 * 命中缓存的条目直接分发缓存结果，未命中的输出到outputQueue
 */
public class CacheScanDispatcher extends Thread {

    private final BlockingQueue<ScanEntry> inputQueue;

    private final BlockingQueue<ScanEntry> outputQueue;

    private final ScanResultDelivery delivery;

    private final CacheStore cache;

    private final ScanController controller;

    private final ScanMessage message;

    /**
     * Written by shutdown() from another thread, hence volatile. run() reads it only after take()
     * is interrupted, to tell a quit request from any other interrupt.
     */
    private volatile boolean running = false;

    public CacheScanDispatcher(BlockingQueue<ScanEntry> inputQueue,
                               BlockingQueue<ScanEntry> outputQueue,
                               ScanController controller,
                               CacheStore cache,
                               ScanResultDelivery delivery,
                               ScanMessage message) {
        this.inputQueue = inputQueue;
        this.outputQueue = outputQueue;
        this.controller = controller;
        this.cache = cache;
        this.delivery = delivery;
        this.message = message;
    }

    public void shutdown() {
        this.running = true;
        this.interrupt();
    }

    @Override
    public void run() {
        setName("CacheScanDispatcher");

        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        while (true) {
            ScanEntry onScan;

            try {
                // Blocks until a request is queued.
                onScan = inputQueue.take();
            } catch (InterruptedException e) {
                if (running) {
                    // We may have been interrupted because it was time to quit.
                    break;
                }
                // An interrupt without the flag is ignored, and the thread goes back to waiting.
                continue;
            }

            // The trailing cache.get arguments reach the cache filter as params; 24 * 3600 * 1000
            // = 86,400,000 ms. An exception while handling one request is printed, and the loop
            // moves on to the next request.
            try {

                // 缓存有效期为一天
                CacheEntries.CacheEntry cacheEntry = cache.get(onScan.cacheKey, onScan.cacheCheckValue, null, 24 * 3600 * 1000);

                // A hit is used only for requests whose scanFlags is not 288. A miss, or any 288
                // request, goes to the else branch.
                if (cacheEntry != null && onScan.scanFlags != 288) {

                    // 输入队列为空时才启动扫描相关
                    synchronized (inputQueue) {
                        // Only a request that finds the queue empty at this moment turns scanning
                        // on and shuts the controller down. Earlier hits just post their result.
                        if (inputQueue.peek() == null) {
                            controller.setScanEnabled(true);
                            controller.shutdown();
                        }
                    }

                    // 结果分发
                    ScanInfo info = toScanInfo(cacheEntry);

                    Logger.forTag("VirusEngine").error("====Cache %s post delivery", onScan.name);
                    // The cached result is posted with code 1 together with the original request.
                    delivery.postScanInfo(1, info, onScan);
                }
                else {
                    if (onScan.scanFlags != 288) {
                        // Forwarded requests other than 288 get scanFlags 96 before scanning,
                        // while 288 requests keep their flags.
                        onScan.scanFlags = 96;
                    }

                    synchronized (inputQueue) {
                        if (inputQueue.peek() == null) {
                            controller.setScanEnabled(true);
                        }
                    }

                    // The request waits in the output queue, which VirusEngine2 also hands to the
                    // ScanWorker and the controller.
                    outputQueue.add(onScan);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private ScanInfo toScanInfo(CacheEntries.CacheEntry cacheEntry) {

        // Copies the cached fields into a ScanInfo whose first argument is fixed at 1.
        ScanInfo info = new ScanInfo(
                1, cacheEntry.key, cacheEntry.description, cacheEntry.typeDes,
                cacheEntry.virusState, cacheEntry.appName, cacheEntry.typeKey, cacheEntry.typeValue, cacheEntry.resultDes);

        return info;
    }
}
