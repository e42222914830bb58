/*
 * Checks the AppLockConfig flag, clears it and restarts LockManager with a reload, so refresh does
 * nothing when no change was flagged.
 */
package com.jalvavo.newcleaner.applock.common;

import android.content.Context;

import com.jalvavo.newcleaner.applock.config.AppLockConfig;
import com.jalvavo.newcleaner.applock.module.lock.core.LockManager;

/**
 * Reloads the app list after the locked apps changed outside the list screen.
 */
public class LockAppManager {

    private static LockAppManager instance;

    public static synchronized LockAppManager getInstance() {
        if (instance == null) {
            instance = new LockAppManager();
        }
        return instance;
    }

    public void refresh(Context context) {
        if (AppLockConfig.getInstance(context).isLockAppsChanged()) {
            // Clearing the flag before the reload keeps a change flagged during the reload for the
            // next refresh.
            AppLockConfig.getInstance(context).setLockAppsChanged(false);
            LockManager.getInstance(context).start(context, true);
        }
    }
}
