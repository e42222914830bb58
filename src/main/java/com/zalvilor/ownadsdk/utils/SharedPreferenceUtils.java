/*
 * Reads and writes plain strings in one private preferences file, "hk_own_ad_sdk".
 */
package com.zalvilor.ownadsdk.utils;

import android.content.Context;

/**
 * The SDK's own stored values (GAID, APP_CODE).
 */
public class SharedPreferenceUtils {
    private static final String NAME = "hk_own_ad_sdk";

    public static void addToSharedPreferences(Context context, String key, String value) {
        // apply writes to disk in the background, but a read right afterwards in the same process
        // already sees the new value.
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getValueOfSharedPreferences(Context context, String key, String defValue) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }
}
