/*
 * Process-wide singleton that holds the application context and a lazily built LockHelper. init
 * records the pattern and PIN window class names in LockPreferences, and LockHelper later reads
 * them back to pick a window. The context must be set by init or getInstance(Context) before
 * getLockHelper is first called.
 */
package com.jalvavo.newcleaner.applock.library.unlock.control;

import android.content.Context;

import com.jalvavo.newcleaner.applock.library.unlock.control.helper.LockHelper;
import com.jalvavo.newcleaner.applock.library.window.LockPreferences;
import com.jalvavo.newcleaner.applock.utils.AppLockInitializer;

/**
 * Entry to the lock window: which window classes show the pattern and PIN, and the LockHelper that
 * shows them.
 */
public class LockWindowManager {

    private static LockWindowManager instance;
    private Context context;
    private LockHelper lockHelper;

    public static synchronized LockWindowManager getInstance() {
        if (instance == null) {
            instance = new LockWindowManager();
        }
        return instance;
    }

    /**
     * Stores the context and runs AppLockInitializer only on the first call that finds no context;
     * contexts passed on later calls are ignored.
     */
    public static synchronized LockWindowManager getInstance(Context context) {
        LockWindowManager manager = getInstance();
        if (manager.context == null) {
            manager.context = context.getApplicationContext();
            AppLockInitializer.init(manager.context);
        }
        return manager;
    }

    /**
     * Unlike getInstance(Context), this always replaces the context and runs AppLockInitializer
     * again.
     */
    public void init(Context context, Class<?> patternWindow, Class<?> pinWindow) {
        this.context = context.getApplicationContext();
        AppLockInitializer.init(this.context);
        // Names are stored rather than classes, so LockHelper resolves them with Class.forName.
        LockPreferences.getInstance(context).setLockPatternWindow(patternWindow.getName());
        LockPreferences.getInstance(context).setLockPinWindow(pinWindow.getName());
    }

    /**
     * The helper keeps the context it was built with, even if init later changes it.
     */
    public synchronized LockHelper getLockHelper() {
        if (lockHelper == null) {
            lockHelper = new LockHelper(context);
        }
        return lockHelper;
    }
}
