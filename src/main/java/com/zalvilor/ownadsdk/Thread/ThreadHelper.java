/*
 * Posts runnables to the main thread through one Handler bound to the main Looper. They run later,
 * in post order, even when posted from the main thread itself.
 */
package com.zalvilor.ownadsdk.Thread;

import android.os.Handler;
import android.os.Looper;

public class ThreadHelper {
    private static final Handler uiHandler = new Handler(Looper.getMainLooper());

    public static void runOnUiThread(Runnable runnable) {
        uiHandler.post(runnable);
    }
}
