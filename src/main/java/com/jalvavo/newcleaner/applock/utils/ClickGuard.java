/*
 * One process-wide gate shared by every caller. A click passes only when the blocked period is
 * over and the interval since the last passing click has elapsed.
 */
package com.jalvavo.newcleaner.applock.utils;

import android.os.SystemClock;

/**
 * Drops clicks that come too fast after the last one, or inside a blocked period.
 */
public class ClickGuard {

    private static long lastClick;
    private static long blockedUntil;

    public static boolean isFastClick() {
        return isFastClick(500);
    }

    public static synchronized boolean isFastClick(long interval) {
        long now = SystemClock.elapsedRealtime();
        if (now < blockedUntil || now - lastClick < interval) {
            return true;
        }
        // Only accepted clicks move lastClick, so with a 500 ms interval, taps 300 ms apart go
        // pass, drop, pass.
        lastClick = now;
        return false;
    }

    public static synchronized void block(long millis) {
        // Replaces any earlier block rather than extending it, so a shorter later call ends the
        // block sooner.
        blockedUntil = SystemClock.elapsedRealtime() + millis;
    }

    public static void delay(long millis) {
        block(millis);
    }
}
