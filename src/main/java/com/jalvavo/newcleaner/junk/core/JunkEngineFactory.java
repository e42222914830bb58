/*
 * Builds a new JunkScanEngine on every call with its quick-scan mode already set, so no two
 * callers get the same engine object.
 */
package com.jalvavo.newcleaner.junk.core;

import scanner.engine.JunkScanEngine;

/** Makes the scan engines the app cache scan (CacheScanTask) runs. */
public class JunkEngineFactory {
    public static JunkScanEngine createEngine(boolean quickScan) {
        JunkScanEngine engine = new JunkScanEngine();
        engine.setQuickScan(quickScan);
        return engine;
    }
}
