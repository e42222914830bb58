/*
 * Builds a pseudo app from a type, title and icon, and sets status to match the locked flag at
 * construction.
 */
package com.jalvavo.newcleaner.applock.library.function.db.model;

/**
 * A settings row in the app list, not an app: 1 Wi-Fi, 2 Bluetooth, 3 recent apps, 4 uninstall.
 */
public class ResourceAppItem extends AppInfo {

    public static final int TYPE_WIFI = 1;
    public static final int TYPE_BLUETOOTH = 2;
    public static final int TYPE_RECENTS = 3;
    public static final int TYPE_UNINSTALL = 4;

    private final int type;
    private final int iconResId;

    public ResourceAppItem(int type, String title, int iconResId, boolean locked) {
        this.type = type;
        this.iconResId = iconResId;
        // The synthetic package name makes equality depend on type alone. Type 2 becomes
        // resource_item_2, so two Bluetooth rows are equal.
        setPackageName("resource_item_" + type);
        setAppName(title);
        setLocked(locked);
        setStatus(locked ? STATUS_LOCKED : STATUS_UNLOCKED);
    }

    public int getType() { return type; }

    public int getIconResId() { return iconResId; }
}
