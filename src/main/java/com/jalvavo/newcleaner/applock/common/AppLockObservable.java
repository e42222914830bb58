/*
 * Adding and removing a locked app both just set the lock-apps-changed flag in AppLockConfig;
 * LockAppManager.refresh later clears it and reloads. The singleton is created lazily under a
 * class lock.
 */
package com.jalvavo.newcleaner.applock.common;

import android.content.Context;

import com.jalvavo.newcleaner.applock.config.AppLockConfig;

/**
 * Told when the user adds or removes a locked app; marks the lock list as changed.
 */
public class AppLockObservable {

    private static AppLockObservable instance;

    public static synchronized AppLockObservable getInstance() {
        if (instance == null) {
            instance = new AppLockObservable();
        }
        return instance;
    }

    public void notifyAppAdded(Context context) {
        AppLockConfig.getInstance(context).setLockAppsChanged(true);
    }

    public void notifyAppRemoved(Context context) {
        AppLockConfig.getInstance(context).setLockAppsChanged(true);
    }
}
