/*
 * Process-wide holder of the one window currently registered; register replaces any earlier
 * window, and getCurrent returns null after unregister.
 */
package com.jalvavo.newcleaner.applock.library.unlock.control.library;

import android.content.Context;

/**
 * Remembers the unlock window that is on screen.
 */
public class UnlockRegistry {

    private static UnlockRegistry instance;
    private UnlockWindow2 current;

    /**
     * The context argument is not used.
     */
    public static synchronized UnlockRegistry getInstance(Context context) {
        if (instance == null) {
            instance = new UnlockRegistry();
        }
        return instance;
    }

    public void register(UnlockWindow2 window) {
        current = window;
    }

    public void unregister() {
        current = null;
    }

    public UnlockWindow2 getCurrent() {
        return current;
    }
}
