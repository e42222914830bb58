/*
 * Tells whether a screen change reached a locked screen without passing through the app lock's own
 * screens, by comparing the two screen class names.
 */
package com.jalvavo.newcleaner.applock.config;

import com.jalvavo.newcleaner.applock.module.launch.activity.AppListActivity;
import com.jalvavo.newcleaner.applock.module.setting.activity.ApplockSettingActivity;
import com.jalvavo.newcleaner.applock.module.setting.activity.SettingsActivity;
import com.jalvavo.newcleaner.applock.module.theme.store.ThemeStoreActivity;

import java.util.Arrays;
import java.util.List;

/**
 * A jump straight into a screen behind the lock (the app list, the settings, the theme store) from
 * a screen outside the app lock, which skipped the start screen's unlock.
 */
public class LockJumpMatcher {

    /**
     * Ends in a dot, so only classes in the applock package and its subpackages count as coming
     * from the app lock.
     */
    private static final String APPLOCK_PACKAGE = "com.jalvavo.newcleaner.applock.";
    private static final List<String> LOCKED_SCREENS = Arrays.asList(AppListActivity.class.getName(),
            SettingsActivity.class.getName(), ApplockSettingActivity.class.getName(), ThemeStoreActivity.class.getName());

    /**
     * Example: a previous screen outside that package and AppListActivity's name as current gives
     * true. Either name being null gives false.
     */
    public static boolean isLockJumping(String previous, String current) {
        if (previous == null || current == null) return false;
        return LOCKED_SCREENS.contains(current) && !previous.startsWith(APPLOCK_PACKAGE);
    }
}
