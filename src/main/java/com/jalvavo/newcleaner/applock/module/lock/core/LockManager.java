/*
 * Builds the list of lockable apps off the main thread and hands it to one callback on the main
 * thread. Every load bumps a generation counter, and a finished load is delivered only if its
 * number is still current, so later loads and cancel() silently drop earlier ones. The query joins
 * PackageManager's launcher activities with the locked set from the database and the recommended
 * and sensitive package lists. The last delivered list stays in apps for getApps().
 */
package com.jalvavo.newcleaner.applock.module.lock.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.applock.common.RecommendedApps;
import com.jalvavo.newcleaner.applock.library.function.AccountUtil;
import com.jalvavo.newcleaner.applock.library.function.db.AppLockDatabase;
import com.jalvavo.newcleaner.applock.library.function.db.model.AppInfo;
import com.jalvavo.newcleaner.applock.library.function.db.model.ResourceAppItem;
import com.jalvavo.newcleaner.applock.library.window.LockPreferences;
import com.jalvavo.newcleaner.applock.utils.HypersensitiveApps;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Loads the apps that can be locked (those with a launcher entry, except this app and the
 * launchers), marks the locked, recommended and sensitive ones, and for the app list adds the
 * Wi-Fi, Bluetooth, recent apps and uninstall rows. Loading runs on a background thread; the
 * registered callback gets the list on the main thread.
 */
public class LockManager implements AppLockLoader {

    /**
     * Process-wide singleton, created lazily under the class lock in getInstance.
     */
    private static LockManager instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Only the first context's application context is kept, so an Activity passed later is never
     * held.
     */
    private Context context;
    private AppLoadCallback<AppInfo> callback;
    /**
     * The last list delivered on the main thread, empty until the first load finishes; it is
     * replaced whole, never edited in place.
     */
    private volatile List<AppInfo> apps = new ArrayList<>();
    /**
     * Incremented by each load and by cancel; a background result whose number no longer matches
     * is discarded.
     */
    private volatile int generation;

    public static synchronized LockManager getInstance(Context context) {
        if (instance == null) {
            instance = new LockManager();
        }
        instance.init(context);
        return instance;
    }

    public void init(Context context) {
        if (this.context == null) {
            this.context = context.getApplicationContext();
        }
    }

    /**
     * Sets the callback, then starts a load that includes the Wi-Fi, Bluetooth, recents and
     * uninstall rows.
     */
    public synchronized void register(AppLoadCallback<AppInfo> callback) {
        this.callback = callback;
        start(context, true);
    }

    /**
     * Delivers to this callback a list of launcher apps only, without the extra rows.
     */
    @Override
    public void loadApps(AppLoadCallback<AppInfo> callback) {
        this.callback = callback;
        load(false);
    }

    @Override
    public void reload(Context context, boolean withResourceItems) {
        init(context);
        load(withResourceItems);
    }

    /** Loads again and hands the list to the registered callback. */
    public void start(Context context, boolean withResourceItems) {
        init(context);
        load(withResourceItems);
    }

    /** Loads again after a screen changed the locks; that screen is done, so it gets no new list. */
    public synchronized void update(Activity activity, boolean withResourceItems) {
        // The new list still replaces apps, so getApps() sees the changed locks.
        callback = null;
        start(activity, withResourceItems);
    }

    @Override
    public void cancel() {
        // Makes any running load stale; its thread still finishes the query, but the result is
        // dropped when it arrives.
        generation++;
    }

    public synchronized void stop() {
        cancel();
        // Also drops the callback, so a later load started without one only refreshes apps.
        callback = null;
    }

    public List<AppInfo> getApps() {
        return apps;
    }

    private void load(final boolean withResourceItems) {
        // Example: load A takes number 1 and load B number 2; when A's result arrives, 1 != 2 and
        // it is ignored.
        final int current = ++generation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<AppInfo> result = queryApps(withResourceItems);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked when the result reaches the main thread, so a load or cancel
                        // made during the query still discards it.
                        if (current != generation) return;
                        apps = result;
                        // Read once, so the null check and the call see the same callback.
                        AppLoadCallback<AppInfo> target = callback;
                        if (target != null) target.onAppsLoaded(result);
                    }
                });
            }
        }).start();
    }

    /**
     * Runs on the loader thread and touches no view state; the resource rows come first, then the
     * apps in the order PackageManager returns them.
     */
    List<AppInfo> queryApps(boolean withResourceItems) {
        PackageManager pm = context.getPackageManager();
        // Copied into sets for constant-time lookups in the loop below.
        Set<String> locked = new HashSet<>(new AppLockDatabase(context).getLockedPackages());
        Set<String> excluded = new HashSet<>(AccountUtil.getUnlockPackages(context));
        List<String> recommended = RecommendedApps.getPackages();
        List<String> sensitive = HypersensitiveApps.getAppList();
        List<AppInfo> result = new ArrayList<>();
        // Each row's on/off state comes from the matching LockPreferences flag.
        if (withResourceItems) {
            LockPreferences preferences = LockPreferences.getInstance(context);
            result.add(new ResourceAppItem(ResourceAppItem.TYPE_WIFI, context.getString(R.string.applock_item_wifi), R.drawable.applock_ic_wifi, preferences.isWifiLock()));
            result.add(new ResourceAppItem(ResourceAppItem.TYPE_BLUETOOTH, context.getString(R.string.applock_item_bluetooth), R.drawable.applock_ic_bluetooth, preferences.isBlueToothLock()));
            result.add(new ResourceAppItem(ResourceAppItem.TYPE_RECENTS, context.getString(R.string.applock_recent_title), R.drawable.unlock_recent_icon, preferences.isRecentLock()));
            result.add(new ResourceAppItem(ResourceAppItem.TYPE_UNINSTALL, context.getString(R.string.applock_uninstall_title), R.drawable.unlock_uninstall_icon, preferences.isUninstallLock()));
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        Set<String> seen = new HashSet<>();
        for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
            String pkg = info.activityInfo.packageName;
            // Packages from AccountUtil.getUnlockPackages are skipped. seen.add keeps only the
            // first launcher activity of an app that has several, so each package appears once,
            // with that activity's label.
            if (excluded.contains(pkg) || !seen.add(pkg)) continue;
            AppInfo app = new AppInfo();
            app.setPackageName(pkg);
            app.setAppName(String.valueOf(info.loadLabel(pm)));
            app.setLocked(locked.contains(pkg));
            app.setRecommended(recommended.contains(pkg));
            app.setSensitive(sensitive.contains(pkg));
            // Locked and sensitive gives STATUS_LOCKED_SENSITIVE and locked alone gives
            // STATUS_LOCKED. Anything unlocked is STATUS_UNLOCKED, whatever its sensitive flag.
            app.setStatus(!app.isLocked() ? AppInfo.STATUS_UNLOCKED : app.isSensitive() ? AppInfo.STATUS_LOCKED_SENSITIVE : AppInfo.STATUS_LOCKED);
            result.add(app);
        }
        return result;
    }
}
