/*
 * Carries what the cache lookup and the cloud query need about one app, along with its queue
 * priority.
 */
package com.jalvavo.newcleaner.virusengine.entry;

/**
 * One app to scan. scanFlags 288 marks a real-time request (a single app just installed), which
 * goes before the others in the queues and never takes a cached verdict.
 */
public class ScanEntry implements Comparable<ScanEntry> {
    public String name;
    public String appName;
    public String packageName;
    public String path;
    public String md5;
    public String cacheKey;
    /** The value the cached verdict must still match: the apk's md5. */
    public String cacheCheckValue;
    public int scanFlags;
    public int scanType;
    /** How long, in ms, the verdict may be kept. */
    public long cacheTime;

    @Override
    public int compareTo(ScanEntry other) {
        // The arguments are reversed so that entries flagged 288 sort first: a real-time entry
        // compared with any other gives -1. Two entries of the same kind compare equal.
        return Integer.compare(other.scanFlags == 288 ? 1 : 0, scanFlags == 288 ? 1 : 0);
    }
}
