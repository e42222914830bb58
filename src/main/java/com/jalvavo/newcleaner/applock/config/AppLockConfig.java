/*
 * A lazily built singleton over BasePreferences. It records the first run time, keeps recently
 * installed apps as one comma-joined string, and holds the flag that AppLockObservable sets and
 * LockAppManager clears.
 */
package com.jalvavo.newcleaner.applock.config;

import android.content.Context;

import com.jalvavo.newcleaner.applock.library.window.BasePreferences;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Install-prompt bookkeeping and the lock-list change flag, in the app lock settings file.
 */
public class AppLockConfig extends BasePreferences {

    private static AppLockConfig instance;

    private AppLockConfig(Context context) {
        super(context);
        // Written only while still 0, so the first run time survives later restarts.
        if (get("first_run_time", 0L) == 0L) put("first_run_time", System.currentTimeMillis());
    }

    public static synchronized AppLockConfig getInstance(Context context) {
        if (instance == null) {
            // Using the application context keeps the singleton from holding an Activity.
            instance = new AppLockConfig(context.getApplicationContext());
        }
        return instance;
    }

    /** Apps the user installed lately, oldest first (comma separated in the store). */
    public ArrayList<String> getCustomLockApps() {
        String value = get("custom_lock_apps", "");
        ArrayList<String> list = new ArrayList<>();
        // An empty string is skipped, because splitting it would give one empty entry.
        if (!value.isEmpty()) list.addAll(Arrays.asList(value.split(",")));
        return list;
    }

    public void addCustomLockApp(String pkg) {
        ArrayList<String> list = getCustomLockApps();
        // Removing before adding moves a repeat to the end: with a,b stored, adding a gives b,a.
        list.remove(pkg);
        list.add(pkg);
        put("custom_lock_apps", android.text.TextUtils.join(",", list));
    }

    public long getLastNotifyShowTime() { return get("last_notify_show_time", 0L); }
    public long getFirstRunTime() { return get("first_run_time", 0L); }
    public int getNotifyShowCount() { return get("notify_show_count", 0); }
    public boolean isLockAppsChanged() { return get("lock_apps_changed", false); }
    public void setLockAppsChanged(boolean changed) { put("lock_apps_changed", changed); }
}
