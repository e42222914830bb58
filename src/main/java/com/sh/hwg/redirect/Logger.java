/*
 * Writes messages to the Android log at error level, and only while the static enabled flag is
 * true.
 */
package com.sh.hwg.redirect;

import android.text.TextUtils;
import android.util.Log;

class Logger {

    public static boolean enabled = false;
    private static String defaultTag = "c_log";

    public static void log(String tag, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            if (enabled) {
                if (TextUtils.isEmpty(tag)) {
                    // A null or empty tag falls back to defaultTag.
                    tag = defaultTag;
                }
                Log.e(tag, msg);
            }
        }
    }
}
