/*
 * Holds the process-scan options as public mutable fields with no checks; any field not set keeps
 * Java's zero or false.
 */
package com.jalvavo.newcleaner.junk.process;

/** What a process scan (RunningProcessScanner) reads and keeps. */
public class ScanConfig {
    /** 0 lists packages only (up to maxCount); others add services, receivers and memory. */
    public int scanType;
    public int maxCount;
    public boolean includeMemory;
    /** Read each app's memory. */
    public boolean fetchMemory;
    /** Save the result in the scan cache (CacheLoader). */
    public boolean useCache;
    /** Processes of one app take the app's highest levels. */
    public boolean dependUid;
}
