/*
 * Plain holder for two counts that callers set and read; nothing ties lockedCount to totalCount,
 * so keeping the locked count at or below the total is up to whoever sets them.
 */
package com.jalvavo.newcleaner.applock.module.stats;

/**
 * How many apps the list holds and how many of them are locked.
 */
public class AppCountStats {

    private int totalCount;
    private int lockedCount;

    public int getTotalCount() { return totalCount; }
    public void setTotalCount(int totalCount) { this.totalCount = totalCount; }
    public int getLockedCount() { return lockedCount; }
    public void setLockedCount(int lockedCount) { this.lockedCount = lockedCount; }
}
