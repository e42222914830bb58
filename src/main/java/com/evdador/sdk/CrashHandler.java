/*
 * Lazy singleton that writes the full stack trace of a caught exception as a single error log
 * line.
 */
package com.evdador.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Records the SDK's caught errors in the log.
 */
class CrashHandler {
    private static CrashHandler instance;

    static synchronized CrashHandler getInstance(Context context) {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    void catchException(Exception e) {
        Logger.logError(Log.getStackTraceString(e));
    }
}
