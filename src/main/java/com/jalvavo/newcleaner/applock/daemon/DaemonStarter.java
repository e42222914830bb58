/*
 * Starts the lock service and a companion daemon service from any context. startDaemon requests
 * PrivacyService first, then DaemonServiceLN on API 21 and above or DaemonServiceLP below it. Any
 * exception from these starts is caught and printed, so callers never see a failure.
 */
package com.jalvavo.newcleaner.applock.daemon;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.jalvavo.newcleaner.applock.library.lock.service.PrivacyService;

public class DaemonStarter {


    private static final int DAEMON_VERSION = 1;
    private static final long CHECK_INTERVAL_MS = 60 * 60 * 1000;
    private static final String LOG_TAG = "DaemonStartup";


    public static void startDaemon(Context context) {
        try {
            context.startService(new Intent(context, PrivacyService.class));
            // The API level decides which daemon starts, and one call never starts both.
            if (Build.VERSION.SDK_INT >= 21) {
                startLollipopDaemon(context);
            }else {
                DaemonServiceLP.start(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(21)
    private static void startLollipopDaemon(Context context) {
        try {
            context.startService(new Intent(context, DaemonServiceLN.class));
        } catch (Exception e) {
            Log.e(LOG_TAG, "start error:\n");
            e.printStackTrace();
        }

    }


}
