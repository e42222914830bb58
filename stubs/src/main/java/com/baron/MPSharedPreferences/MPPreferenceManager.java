// Stand-in for the multi-process preferences library (com.baron.MPSharedPreferences), which is not served:
// a working store whose values live in the app's SharedPreferences behind MPConfigProvider, so every process reads
// and writes the same file through the provider at the authority given to init.
package com.baron.MPSharedPreferences;

import android.content.Context;
import android.net.Uri;

public class MPPreferenceManager {
    static Context context;
    static Uri uri;

    public static void init(Context ctx, String authority) {
        context = ctx.getApplicationContext();
        uri = Uri.parse("content://" + authority);
    }

    public static MultiProcessSharedPreferences getSharedPreferences(String name, int mode) {
        return new g(name, mode);
    }
}
