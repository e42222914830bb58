/*
 * Keeps a single engine option value, and each apply call overwrites it, so the last mode applied
 * wins and the two bits are never combined.
 */
package com.jalvavo.newcleaner.junk.process;

/** Options of an app cache scan (CacheScanTask): the engine's option bits, by scan mode. */
public class ScanOptions {
    public static final int OPTION_QUICK = 1;
    public static final int OPTION_DEEP = 2;
    /**
     * Zero until a mode is applied.
     */
    private int engineOptions;

    public void applyQuickMode() {
        engineOptions = OPTION_QUICK;
    }

    public void applyDeepMode() {
        engineOptions = OPTION_DEEP;
    }

    public int getEngineOptions() {
        return engineOptions;
    }
}
