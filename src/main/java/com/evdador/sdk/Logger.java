/*
 * Sends debug and error lines to the Android log under one shared tag.
 */
package com.evdador.sdk;

import android.util.Log;

class Logger {
    private static final String TAG = "ADSDK";

    static void logDebug(String msg) {
        Log.d(TAG, msg);
    }

    static void logError(String msg) {
        Log.e(TAG, msg);
    }
}
