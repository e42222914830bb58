/*
 * A logging wrapper under the tag "HkOwnAd". Every method checks BuildConfig.DEBUG first, and with
 * DEBUG false, every call does nothing.
 */
package com.zalvilor.ownadsdk.utils;

import android.util.Log;

import com.zalvilor.ownadsdk.BuildConfig;

/**
 * The SDK's log, written only in debug builds; formats take String.format arguments.
 */
public class L {
    private static final String TAG = "HkOwnAd";

    public static void i(String msg) {
        if (BuildConfig.DEBUG) Log.i(TAG, msg);
    }

    public static void d(String format, Object... args) {
        // String.format runs only when DEBUG is on, so a format that does not match its arguments
        // throws only in debug builds.
        if (BuildConfig.DEBUG) Log.d(TAG, String.format(format, args));
    }

    public static void e(String msg) {
        if (BuildConfig.DEBUG) Log.e(TAG, msg);
    }

    public static void e(Throwable e) {
        // Logs the stack trace with an empty message.
        if (BuildConfig.DEBUG) Log.e(TAG, "", e);
    }

    public static void e(Throwable e, String msg) {
        if (BuildConfig.DEBUG) Log.e(TAG, msg, e);
    }

    /** An error with a formatted message. */
    public static void e_r(Throwable e, String format, Object... args) {
        if (BuildConfig.DEBUG) Log.e(TAG, String.format(format, args), e);
    }
}
