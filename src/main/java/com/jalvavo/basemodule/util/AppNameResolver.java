/*
 * Static lookups against the package manager and the boost preferences, each failing softly. An
 * unknown package gives its own name as the label and a null icon. A failed package query leaves
 * only the app's own package in the excluded list. Nothing is cached, so each call asks the system
 * again.
 */
package com.jalvavo.basemodule.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.PowerManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Looks up what the package manager knows of an app (label, icon, home screen) and the app's own
 * lists of packages that boosting leaves alone.
 */
public class AppNameResolver {
    /** Preferences file and key of the packages the user keeps out of boosting. */
    public static final String WHITELIST_PREFS = "boost_config";
    public static final String USER_WHITELIST_KEY = "user_whitelist";

    public static String getAppName(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (Exception e) {
            // Any lookup failure, such as an uninstalled package, falls back to the raw package
            // name as the label.
            return packageName;
        }
    }

    public static Drawable getAppIcon(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationIcon(packageName);
        } catch (Exception e) {
            return null;
        }
    }

    public static Drawable loadIcon(Context context, String packageName) {
        return getAppIcon(context, packageName);
    }

    public static Set<String> getUserWhitelist(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(WHITELIST_PREFS, Context.MODE_PRIVATE);
        // Copies the stored set, because the set that getStringSet returns must not be modified;
        // callers may change this copy freely.
        return new HashSet<>(prefs.getStringSet(USER_WHITELIST_KEY, new HashSet<String>()));
    }

    /** The package of the default home screen, or null when none resolves. */
    public static String getHomePackage(Context context) {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo info = context.getPackageManager().resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY);
        // Both a missing resolve result and one without activity info map to null.
        return info == null || info.activityInfo == null ? null : info.activityInfo.packageName;
    }

    /** The process names of this app itself, which boosting must not stop. */
    public static List<String> getExcludedNames(Context context) {
        List<String> names = new ArrayList<>();
        // Added first because the package name is also the default process name; a
        // NameNotFoundException below still leaves it in the list.
        names.add(context.getPackageName());
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES
                            | PackageManager.GET_RECEIVERS | PackageManager.GET_PROVIDERS);
            addProcesses(names, info.activities);
            addProcesses(names, info.services);
            addProcesses(names, info.receivers);
            addProcesses(names, info.providers);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return names;
    }

    private static void addProcesses(List<String> names, ComponentInfo[] components) {
        if (components == null) return;
        for (ComponentInfo component : components) {
            // Skips components without a process name and names already present, so each process
            // appears once: two services that share process p:remote add p:remote a single time.
            if (component.processName != null && !names.contains(component.processName)) {
                names.add(component.processName);
            }
        }
    }

    /** Whether the device is in use (screen on and interactive). */
    public static boolean isActive(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // API 20 and up uses isInteractive and older versions use isScreenOn; a missing
        // PowerManager counts as not active.
        return pm != null && (Build.VERSION.SDK_INT >= 20 ? pm.isInteractive() : pm.isScreenOn());
    }
}
