/*
 * Lazily creates one instance over the private "junk_size_prefs" file, built from the application
 * context. Writes use apply, so they reach memory at once and disk later, and a read right after a
 * put sees the new value.
 */
package com.jalvavo.newcleaner.junk.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The junk engine's stored sizes and flags (the cm_*_size values and the scan state flags).
 */
public class SizePreferences {
    private static SizePreferences instance;
    private final SharedPreferences prefs;

    private SizePreferences(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("junk_size_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so two first callers cannot build two instances. Only the first call's context
     * is used; later ones are ignored.
     */
    public static synchronized SizePreferences getInstance(Context context) {
        if (instance == null) {
            instance = new SizePreferences(context);
        }
        return instance;
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    /**
     * Each put opens its own editor, so several puts become separate commits.
     */
    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    /** Set when the last scan found app cache. */
    public void setCacheFound(boolean found) {
        prefs.edit().putBoolean("cache_found", found).apply();
    }

    /** Set when the stored sizes are stale and the next scan must not answer from them. */
    public void setNeedRefresh(boolean needRefresh) {
        // need_refresh and cache_found are only written here; this class has no getter for them.
        prefs.edit().putBoolean("need_refresh", needRefresh).apply();
    }
}
