/*
 * Thin static wrappers around one private preferences file, "mobi_sdk", which each call fetches
 * again from the context. Writes use apply, so they return at once and reach disk later. A read
 * right after a write already sees the new value in memory.
 */
package com.evdador.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's settings and collected device values.
 */
class SharedPrefsHelper {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("mobi_sdk", Context.MODE_PRIVATE);
    }

    static String getString3(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    static int getInt2(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    static void putString2(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    static void putInt2(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    static void putFloat2(Context context, String key, float value) {
        prefs(context).edit().putFloat(key, value).apply();
    }
}
