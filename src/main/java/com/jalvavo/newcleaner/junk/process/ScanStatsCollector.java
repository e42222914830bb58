/*
 * Tracks the uptime spent outside pauses and the last progress value; every method is
 * synchronized, so owner callbacks on different threads see consistent fields.
 */
package com.jalvavo.newcleaner.junk.process;

import android.os.SystemClock;

/** The running time (pauses left out) and progress of a scan, as its owner reports them. */
public class ScanStatsCollector {
    private long started = SystemClock.uptimeMillis();
    /**
     * Zero means not paused, so a second pause keeps the first pause's start time.
     */
    private long pausedAt;
    private long pausedTotal;
    private long progress;
    private boolean stopped;

    public synchronized void pause() {
        if (pausedAt == 0) {
            pausedAt = SystemClock.uptimeMillis();
        }
    }

    public synchronized void resume() {
        if (pausedAt != 0) {
            // A pause begun at 10000 ms and ended at 12500 ms adds 2500 to pausedTotal.
            pausedTotal += SystemClock.uptimeMillis() - pausedAt;
            pausedAt = 0;
        }
    }

    public synchronized void stop() {
        // Folds any open pause into pausedTotal before the collector is marked stopped.
        resume();
        stopped = true;
    }

    public synchronized void updateProgress(long value) {
        progress = value;
    }

    public synchronized void reset() {
        started = SystemClock.uptimeMillis();
        pausedAt = 0;
        pausedTotal = 0;
        progress = 0;
        stopped = false;
    }
}
