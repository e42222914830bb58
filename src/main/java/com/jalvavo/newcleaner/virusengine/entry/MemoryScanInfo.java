/*
 * Immutable: both values are fixed when it is built, then handed to
 * IScanListener.onMemoryScanComplete.
 */
package com.jalvavo.newcleaner.virusengine.entry;

/**
 * The memory scan's result: how many apps other than this one run, and the memory (PSS, KB) they
 * hold together.
 */
public class MemoryScanInfo {
    public final int appCount;
    public final long totalPss;

    public MemoryScanInfo(int appCount, long totalPss) {
        this.appCount = appCount;
        this.totalPss = totalPss;
    }
}
