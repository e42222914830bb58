/*
 * Caches application icons by package name behind soft references, so the garbage collector can
 * reclaim them under memory pressure. getIcon checks the map and, on a miss or a cleared
 * reference, calls loadIcon. loadIcon stores what it loads and, on failure, falls back to a cached
 * or bundled default icon. init must run with a context before any lookup, because loadIcon and
 * preloadInstalledIcons read the static appContext. preloadInstalledIcons warms the cache on an IO
 * thread.
 */
package com.jalvavo.newcleaner.notifyclean.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.jalvavo.newcleaner.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;

public class IconCache {

    /**
     * Application context set by init; loadIcon and preloadInstalledIcons dereference it, so using
     * them before init throws a NullPointerException.
     */
    private static Context appContext;

    private static IconCache instance;

    private HashMap<String, SoftReference<Drawable>> iconCache;

    private IconCache() {
        iconCache = new HashMap<>();
    }

    public static void init(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }

    /**
     * Lazily creates the single instance; the check repeated inside the lock stops two racing
     * threads from each creating one.
     */
    public static IconCache getInstance() {

        if (instance == null) {
            synchronized (IconCache.class) {
                if (instance == null) {
                    instance = new IconCache();
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized on the instance, so the IO-thread preload and callers on other threads do not
     * update the map at the same time; loadIcon is only reached through here.
     */
    public synchronized Drawable getIcon(String pkg) {
        Drawable icon = null;

        // A key mapped to a null reference is removed. A reference whose drawable was collected
        // yields null and is reloaded, and a successful load overwrites the stale entry.
        if (iconCache.containsKey(pkg)) {

            if (iconCache.get(pkg) != null) {
                icon = iconCache.get(pkg).get();
            } else {
                iconCache.remove(pkg);
                icon = null;
            }
        }

        if (icon == null) {
            icon = loadIcon(pkg);
        }

        return icon;
    }

    private Drawable loadIcon(String pkg) {
        Drawable icon = null;
        PackageManager pm = appContext.getPackageManager();
        if (pm != null) {
            try {
                icon = pm.getApplicationIcon(pkg);

                iconCache.put(pkg, new SoftReference<Drawable>(icon));

            } catch (Throwable e) {
                e.printStackTrace();

                // On failure the cached default icon is used, if the soft reference still holds
                // it.
                if (iconCache.get("defaultIcon") != null) {
                    icon = iconCache.get("defaultIcon").get();
                }

                // On OutOfMemoryError the whole map is cleared to free memory, the default icon is
                // put back, and the package's icon is loaded once more.
                if (e instanceof OutOfMemoryError) {
                    iconCache.clear();

                    if (icon != null) {
                        iconCache.put("defaultIcon", new SoftReference<Drawable>(icon));
                    }

                    try {
                        icon = pm.getApplicationIcon(pkg);
                        iconCache.put(pkg, new SoftReference<Drawable>(icon));
                    } catch (Throwable th) {
                        th.printStackTrace();
                    }
                }

                // If there is still no icon, the bundled ic_default drawable is loaded and cached
                // under the defaultIcon key. Context.getDrawable(int) needs API 21, so older
                // versions go through Resources.
                if (icon == null) {
                    try {
                        if (Build.VERSION.SDK_INT >= 21) {
                            icon = appContext.getDrawable(R.drawable.ic_default);
                        } else {
                            icon = appContext.getResources().getDrawable(R.drawable.ic_default);
                        }

                        if (icon != null) {
                            iconCache.put("defaultIcon", new SoftReference<Drawable>(icon));
                        }
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

        return icon;
    }

    public void preloadInstalledIcons() {

        // The installed-application list is read on the calling thread; only the per-package icon
        // loads run on Schedulers.io().
        final List<ApplicationInfo> installed = appContext.getPackageManager().getInstalledApplications(0);

        if (installed != null) {

            Observable.create(new ObservableOnSubscribe<Object>() {
                @Override
                public void subscribe(ObservableEmitter<Object> e) throws Exception {

                    for (int i = 0; i < installed.size(); i++) {
                        ApplicationInfo app = installed.get(i);

                        if (app == null) {
                            continue;
                        }

                        if (!NotifyCleanChecker.isSupportedPkg(appContext, app.packageName)) {
                            continue;
                        }

                        if (app.packageName.equals(appContext.getPackageName())) {
                            continue;
                        }

                        // Skips null entries, packages NotifyCleanChecker does not support, and
                        // this app. It goes through getIcon, so each load is synchronized and ends
                        // up in the cache.
                        IconCache.getInstance().getIcon(app.packageName);
                    }

                }
            }).subscribeOn(Schedulers.io()).subscribe();
        }

    }

}
