/*
 * Contract for running at most one unlock window: openSession takes the window class to build plus
 * the unlock and password targets.
 */
package com.jalvavo.newcleaner.applock.library.unlock.control.library;

import android.content.Intent;

/**
 * One unlock window at a time: open it, ask whether it is up, take it down.
 */
public interface UnlockSession {

    void openSession(Intent intent, Class<?> windowClass, Object unlockTarget, Object pwdTarget);

    boolean isActive();

    void dismiss();

    void dismissAll();
}
