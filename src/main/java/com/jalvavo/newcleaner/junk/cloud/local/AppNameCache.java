/*
 * Process-wide singleton that asks PackageManager for a label once per package name. It keeps the
 * answer in a synchronized map, including a null for a missing package.
 */
package com.jalvavo.newcleaner.junk.cloud.local;

import android.content.pm.PackageManager;

import com.jalvavo.newcleaner.MyApplication;

import java.util.HashMap;
import java.util.Map;

/** The labels of installed apps, looked up once each. */
public class AppNameCache {
    private static final AppNameCache INSTANCE = new AppNameCache();
    private final Map<String, String> names = new HashMap<>();

    public static AppNameCache getInstance() {
        return INSTANCE;
    }

    /** The app's label, or null when the package is not installed. */
    public synchronized String getAppName(String packageName) {
        // Tests containsKey rather than null, so a cached null is served too: a package installed
        // after its first lookup keeps answering null.
        if (!names.containsKey(packageName)) {
            String name = null;
            try {
                PackageManager pm = MyApplication.Companion.getContext().getPackageManager();
                name = pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
            names.put(packageName, name);
        }
        return names.get(packageName);
    }
}
