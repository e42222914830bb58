/*
 * Contract that BaseScanTask.start calls when a task implements it.
 */
package com.jalvavo.newcleaner.junk.process;

/** A scan task of the junk engine. */
public interface Scanner {
    /** Runs the scan; returns true when it ran to its end. */
    boolean scan(ScanController controller);

    /** True when the entry keyed key is already in the scan cache. */
    boolean isInCache(String key);

    String getTag();
}
