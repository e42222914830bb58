package com.jalvavo.newcleaner.junk.engine;

/** Watches a native storage-root scan (NativeCleaner). */
public interface ScanWatcher {
}
