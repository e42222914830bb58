/*
 * Declares the write operations of the notification cleaner engine on top of the read operations
 * of NotifyCleanQuery, so one object answers both. NotificationListService gets it from
 * NotifyCleanEngine.getControlInstance() and, on the main thread, calls getSortedItems, getItem,
 * removeItem, clickItem, clearAll and setPkgClean.
 */
package com.jalvavo.newcleaner.notifyclean.api;

import android.service.notification.StatusBarNotification;

import com.jalvavo.newcleaner.notifyclean.modle.NtInfoItem;

import java.util.ArrayList;

/**
 * Write side of the notification cleaner engine, used by the listener service and the list
 * service: parse and store intercepted items, remove them, allow or block apps, and keep the
 * summary notification up to date.
 */
public interface NotifyCleanControl extends NotifyCleanQuery {
    void setConnected(boolean connected);

    boolean isConnected();

    boolean isBoxCategory(String category);

    NtInfoItem parseNotification(StatusBarNotification sbn);

    int addItem(NtInfoItem infoItem);

    void updateItem(NtInfoItem infoItem);

    void removeItem(String key);

    void removeItems(ArrayList<String> pkgs);

    void removeGroup(String pkg);

    /**
     * The boolean result of a click is dropped by NotificationListService.markNotificationRead.
     */
    boolean clickItem(String key);

    /**
     * The count returned is dropped by NotificationListService.removeAll.
     */
    int clearAll();

    boolean setPkgClean(String pkgName, boolean clean);

    boolean setGroupEnabled(String pkg, boolean enabled);

    void addDefaultWhitelist();

    void addWhitelistEntry(String pkgName);

    void setEnabled(boolean enabled);

    void setPaused(boolean on);

    void notifyListeners(String key, String pkg, int mode);

    void notifyListenersDone();

    void notifyPauseChanged(boolean isPaused);

    void refreshNotification();

    void cancelNotification();

    void expandStatusBar(int type);

    void markUnread();

    void flushPending();

    void setStatusBarFlag(boolean toggled);

    void scheduleTimeout();
}
