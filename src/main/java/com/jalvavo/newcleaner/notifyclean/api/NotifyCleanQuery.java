/*
 * Declares the read side of the engine, which NotifyCleanControl extends. It covers per-app
 * settings as AppIconInfo, the stored items as single NtInfoItem lookups by key, per-package
 * NtTLItemGroup lists or per-day NtTLItems lists, and registration of NotifyListener observers.
 */
package com.jalvavo.newcleaner.notifyclean.api;

import com.jalvavo.newcleaner.notifyclean.modle.AppIconInfo;
import com.jalvavo.newcleaner.notifyclean.modle.NtInfoItem;
import com.jalvavo.newcleaner.notifyclean.modle.NtTLItemGroup;
import com.jalvavo.newcleaner.notifyclean.modle.NtTLItems;
import com.jalvavo.newcleaner.notifyclean.store.NotifyListener;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Read side of the notification cleaner engine: installed apps and their allow state, the stored
 * items, and the loading of both.
 */
public interface NotifyCleanQuery {
    ArrayList<String> getInstalledPkgNames();

    AppIconInfo getPkgSetting(String pkgName);

    boolean isPkgAllowed(String pkgName);

    boolean isPkgCleanable(String pkgName);

    void reloadPkgs();

    void loadFromDb();

    void scheduleRemove(String pkgName);

    void scheduleAdd(String pkgName);

    void cancelScheduled(String pkgName);

    void addListener(NotifyListener listener);

    void removeListener(NotifyListener listener);

    int getCount();

    LinkedList<NtTLItemGroup> getTimeLineGroups();

    NtInfoItem getItem(String key);

    /**
     * Its result is what NotificationListService returns over the binder as the notification list.
     */
    ArrayList<NtTLItems> getSortedItems();

    boolean isNotCached(String key);

    boolean isSwitchOn();

    boolean isSettingEnabled();

    boolean isTimedOut();

    void onRecordAdded(String pkgName);
}
