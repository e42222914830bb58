// Stand-in for the multi-process preferences library: the obfuscated name of MPPreferenceManager that the app calls.
package com.baron.MPSharedPreferences;

import android.content.Context;

public class e extends MPPreferenceManager {
    public static void a(Context context, String authority) {
        init(context, authority);
    }

    public static g a(String name, int mode) {
        return (g) getSharedPreferences(name, mode);
    }
}
