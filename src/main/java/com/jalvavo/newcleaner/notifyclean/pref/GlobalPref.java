/*
 * Keeps a lazily created singleton over the "global_pref" store, opened in multi-process mode,
 * holding one int value.
 */
package com.jalvavo.newcleaner.notifyclean.pref;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide values of the notification cleaner. savedType is the guide item shown over the
 * settings screen (-1 when none), so the next screen can take the floating guide down.
 */
public class GlobalPref {
    private static GlobalPref instance;
    private final SharedPreferences prefs;

    private GlobalPref(Context context) {
        // Uses the application context so the singleton does not hold the caller's component.
        prefs = context.getApplicationContext().getSharedPreferences("global_pref", Context.MODE_MULTI_PROCESS);
    }

    /**
     * The context is used only on the first call; later calls ignore it.
     */
    public static synchronized GlobalPref getIns(Context context) {
        if (instance == null) {
            instance = new GlobalPref(context);
        }
        return instance;
    }

    public int getSavedType() {
        // Returns -1 when nothing has been saved.
        return prefs.getInt("saved_type", -1);
    }

    public void setSavedType(int type) {
        prefs.edit().putInt("saved_type", type).commit();
    }
}
