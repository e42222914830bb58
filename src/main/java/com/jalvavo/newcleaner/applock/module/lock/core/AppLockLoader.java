/*
 * Contract for loading the lockable-app list in the background; LockManager implements it, and
 * cancel drops any load still running.
 */
package com.jalvavo.newcleaner.applock.module.lock.core;

import android.content.Context;

import com.jalvavo.newcleaner.applock.library.function.db.model.AppInfo;

/**
 * Loads the lockable apps in the background.
 */
public interface AppLockLoader {

    void loadApps(AppLoadCallback<AppInfo> callback);

    void reload(Context context, boolean withResourceItems);

    void cancel();
}
