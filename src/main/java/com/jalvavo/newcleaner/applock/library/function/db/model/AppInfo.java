/*
 * A mutable row model shared by the lists and the database, holding flags for locked, selected,
 * sensitive and recommended plus a separate status number. Identity is the package name alone,
 * through equals, hashCode and toString, so rows for the same package match across lists. Setting
 * locked leaves status unchanged, so the two are kept in step by whoever sets them.
 */
package com.jalvavo.newcleaner.applock.library.function.db.model;

/**
 * One app row of the app lock lists. Status: 1 unlocked, 2 locked and sensitive, 3 locked.
 */
public class AppInfo {

    public static final int STATUS_UNLOCKED = 1;
    public static final int STATUS_LOCKED_SENSITIVE = 2;
    public static final int STATUS_LOCKED = 3;

    private String packageName;
    private String appName;
    private boolean locked;
    private boolean selected;
    private boolean sensitive;
    private boolean recommended;
    /**
     * New rows start with an unlocked status, whatever the locked flag later says.
     */
    private int status = STATUS_UNLOCKED;

    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }

    public String getAppName() { return appName; }
    public void setAppName(String appName) { this.appName = appName; }
    /**
     * Title and label both return the app name.
     */
    public String getTitle() { return appName; }
    public String getLabel() { return appName; }

    public boolean isLocked() { return locked; }
    public void setLocked(boolean locked) { this.locked = locked; }

    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }

    public boolean isSensitive() { return sensitive; }
    public void setSensitive(boolean sensitive) { this.sensitive = sensitive; }

    public boolean isRecommended() { return recommended; }
    public void setRecommended(boolean recommended) { this.recommended = recommended; }
    /**
     * The same flag as isRecommended.
     */
    public boolean isSuggested() { return recommended; }

    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }

    /** Locked rows are listed in the locked group at the top. */
    public boolean isLockedGroup() { return locked; }
    public boolean isInLockedGroup() { return isLockedGroup(); }

    /**
     * Copies every field, package name included, so this row takes over the other row's identity
     * as well. A subclass's own fields are not copied.
     */
    public void copyFrom(AppInfo other) {
        packageName = other.packageName;
        appName = other.appName;
        locked = other.locked;
        selected = other.selected;
        sensitive = other.sensitive;
        recommended = other.recommended;
        status = other.status;
    }

    @Override
    public boolean equals(Object o) {
        // Equality needs a non-null package name on this row; app name, flags and status are
        // ignored.
        return o instanceof AppInfo && packageName != null && packageName.equals(((AppInfo) o).packageName);
    }

    @Override
    public int hashCode() {
        // Matches equals: the same package gives the same hash, and a null package gives 0.
        return packageName == null ? 0 : packageName.hashCode();
    }

    @Override
    public String toString() {
        return packageName;
    }
}
