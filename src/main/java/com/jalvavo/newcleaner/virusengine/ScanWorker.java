/*
 * Runs as a daemon at background priority, blocking on the queue and passing entries to the
 * controller one at a time.
 */
package com.jalvavo.newcleaner.virusengine;

import android.os.Process;

import com.jalvavo.newcleaner.virusengine.entry.ScanEntry;
import com.jalvavo.newcleaner.virusengine.scanresult.ScanController;

import java.util.concurrent.BlockingQueue;

/**
 * Takes the entries no cached verdict answered and hands them to the controller, which asks the
 * cloud.
 */
public class ScanWorker extends Thread {
    private final BlockingQueue<ScanEntry> outputQueue;
    private final ScanController controller;
    private volatile boolean stopped = false;

    public ScanWorker(BlockingQueue<ScanEntry> outputQueue, ScanController controller) {
        this.outputQueue = outputQueue;
        this.controller = controller;
        setDaemon(true);
    }

    public void shutdown() {
        stopped = true;
        // The interrupt wakes a blocked take, and the flag then ends the loop; entries still
        // queued are left unprocessed.
        interrupt();
    }

    @Override
    public void run() {
        setName("ScanWorker");
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        while (!stopped) {
            try {
                controller.addEntry(outputQueue.take());
            } catch (InterruptedException e) {
                // shutdown() ends the loop; any other interrupt is ignored.
            } catch (Exception e) {
                // A failure on one entry is printed, and the worker moves on to the next.
                e.printStackTrace();
            }
        }
    }
}
