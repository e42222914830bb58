/*
 * Opens one private preferences file from the application context and wraps its typed reads and
 * writes. Each put commits a single value through apply, so the disk write is asynchronous.
 */
package com.jalvavo.newcleaner.applock.library.window;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed get/put over one SharedPreferences file shared by every app lock settings class.
 */
public class BasePreferences {

    /**
     * Every subclass shares this file, so keys must be unique across all of them.
     */
    public static final String FILE_NAME = "applock_preferences";

    protected final SharedPreferences preferences;
    protected final Context context;

    public BasePreferences(Context context) {
        this.context = context.getApplicationContext();
        // MODE_PRIVATE limits the file to this app.
        preferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns def when the key is absent; reading a key stored under another type throws
     * ClassCastException.
     */
    public String get(String key, String def) {
        return preferences.getString(key, def);
    }

    public long get(String key, long def) {
        return preferences.getLong(key, def);
    }

    public int get(String key, int def) {
        return preferences.getInt(key, def);
    }

    public boolean get(String key, boolean def) {
        return preferences.getBoolean(key, def);
    }

    public void put(String key, String value) {
        // apply updates memory at once and writes to disk later, so a read right after a put
        // already sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    public void put(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void put(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void put(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
