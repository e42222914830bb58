package com.jalvavo.newcleaner.applock;

/**
 * Locked and lockable app counts.
 */
public class CheckCounter {

    private int totalCount;
    private int lockedCount;

    public int getTotalCount() { return totalCount; }
    public void setTotalCount(int totalCount) { this.totalCount = totalCount; }
    public int getLockedCount() { return lockedCount; }
    public void setLockedCount(int lockedCount) { this.lockedCount = lockedCount; }
}
