/*
 * Thin layer over UnlockManager's session. show resolves the window class name saved for the
 * current unlock type and opens a session with that class. isShowing, hideLockView and release
 * forward to isActive, dismiss and dismissAll.
 */
package com.jalvavo.newcleaner.applock.library.unlock.control.helper;

import android.content.Context;
import android.content.Intent;

import com.jalvavo.newcleaner.applock.common.PasswordManager;
import com.jalvavo.newcleaner.applock.library.unlock.control.library.UnlockManager;
import com.jalvavo.newcleaner.applock.library.window.LockPreferences;

/**
 * Shows the lock window of the current unlock type (pattern or PIN) through UnlockManager.
 */
public class LockHelper {

    private final Context context;

    public LockHelper(Context context) {
        // Keeps the application context so the helper can outlive any activity that created it.
        this.context = context.getApplicationContext();
    }

    public boolean isShowing() {
        return UnlockManager.getInstance(context).isActive();
    }

    public void show(Intent intent, Object unlockTarget, PasswordManager passwordManager) {
        LockPreferences preferences = LockPreferences.getInstance(context);
        // The names come from LockWindowManager.init; isPinUnlock chooses between them.
        String windowClass = preferences.isPinUnlock() ? preferences.getLockPinWindow() : preferences.getLockPatternWindow();
        try {
            UnlockManager.getInstance(context).openSession(intent, Class.forName(windowClass), unlockTarget, passwordManager);
        } catch (ClassNotFoundException e) {
            // An unknown class name is only logged, so no window opens and the caller is not told.
            e.printStackTrace();
        }
    }

    public void hideLockView() {
        UnlockManager.getInstance(context).dismiss();
    }

    public void release() {
        UnlockManager.getInstance(context).dismissAll();
    }
}
