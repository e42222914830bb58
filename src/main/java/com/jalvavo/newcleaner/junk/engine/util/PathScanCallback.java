package com.jalvavo.newcleaner.junk.engine.util;

/** Hears a native path scan (NativeCleaner). */
public interface PathScanCallback {
}
