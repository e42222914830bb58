/*
 * Holds a failure count and the last error code. increment and reset drive the count, and
 * isTryCountExceed compares it with MAX_TRIES.
 */
package com.jalvavo.newcleaner.applock.library.fingerprint;

/**
 * Counts failed fingerprint tries; after MAX_TRIES the check gives up.
 */
public class ErrorCounter {

    public static final int MAX_TRIES = 5;
    private int count;
    private int lastError;

    public void recordError(int errorCode) {
        lastError = errorCode;
    }

    public void increment() {
        count++;
    }

    public int getCount() {
        return count;
    }

    public int getLastError() {
        return lastError;
    }

    public boolean isTryCountExceed() {
        return count >= MAX_TRIES;
    }

    /**
     * Only the count is cleared; lastError keeps its value.
     */
    public void reset() {
        count = 0;
    }
}
