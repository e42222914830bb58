/*
 * Returns the shared LockManager singleton, typed as an AppLockLoader and bound to the caller's
 * application context.
 */
package com.jalvavo.newcleaner.applock.module.lock.core;

import android.content.Context;

/**
 * Gives the app loader, which is the LockManager.
 */
public class AppLockManager {

    public static AppLockLoader getLoader(Context context) {
        return LockManager.getInstance(context);
    }
}
