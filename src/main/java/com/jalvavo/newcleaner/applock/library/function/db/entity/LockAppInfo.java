/*
 * A plain holder filled by LockAppDao.findByPackage and read by LockAppDao.insert. It has a
 * package, an integer lock type and a locked flag, with no rule tying them together.
 */
package com.jalvavo.newcleaner.applock.library.function.db.entity;

/**
 * A row of the locked-app table.
 */
public class LockAppInfo {

    private String packageName;
    private int lockType;
    private boolean locked;

    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }

    public int getLockType() { return lockType; }
    public void setLockType(int lockType) { this.lockType = lockType; }

    public boolean isLocked() { return locked; }
    public void setLocked(boolean locked) { this.locked = locked; }
}
