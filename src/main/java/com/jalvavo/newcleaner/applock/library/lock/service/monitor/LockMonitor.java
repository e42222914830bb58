/*
 * Lifecycle a monitor follows: created once with a context, then polled through onStart, then fed
 * lock-list, on/off, exit-time and screen changes, and finally ended with onDestory.
 */
package com.jalvavo.newcleaner.applock.library.lock.service.monitor;

import android.content.Context;

/**
 * The foreground-app monitor that PrivacyService and AlarmScheduler drive.
 */
public interface LockMonitor {

    void onCreate(Context context);

    void onDestory();

    /** One poll; AlarmScheduler calls it on its own thread. */
    void onStart();

    void addLock(String pkg);

    void removeLock(String pkg);

    void open();

    void close();

    void onExitTimeChange();

    void setExitTime(long exitTime);

    void onScreenOpen();

    void onScreenClose();
}
