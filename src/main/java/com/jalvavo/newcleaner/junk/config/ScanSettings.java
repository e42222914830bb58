/*
 * Reads one boolean switch of the junk scan from a private SharedPreferences file the caller
 * names, through the application context. The default comes back when the key is absent.
 */
package com.jalvavo.newcleaner.junk.config;

import android.content.Context;

import com.jalvavo.newcleaner.MyApplication;

/** The junk scan's switches, kept in the shared preferences file named by the caller. */
public class ScanSettings {
    public static boolean getBoolean(String prefsName, String key, boolean defValue) {
        return MyApplication.Companion.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                .getBoolean(key, defValue);
    }
}
