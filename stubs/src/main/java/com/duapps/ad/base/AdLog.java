// Stand-in for DU ads' AdLog (the DU SDK is not served): writes to the Android log.
package com.duapps.ad.base;

import android.util.Log;

public class AdLog {
    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
