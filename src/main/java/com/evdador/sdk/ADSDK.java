/*
 * A lazy process-wide singleton holds the application context and a main-looper Handler, and other
 * classes reach both through static fields. getInstance must run once with a context before
 * getContext returns anything but null. init checks the Android ID on the caller's thread and
 * posts an AndroidIdErrorReporter to the main thread when it is empty. It then starts the
 * background setup whether or not the ID was found.
 */
package com.evdador.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * Entry of the SDK. init() collects and caches the device info, opens the offers database and
 * drops its expired rows, and keeps the HTTP log cache (expired entries dropped, pending ones sent
 * again). The work runs on a thread of its own; the WebView user agent is read on the main thread.
 */
public class ADSDK {
    public static Handler mHandler;
    private static Context context;
    private static ADSDK instance;

    private ADSDK(Context context) {
        // Keeps the application context rather than the caller's, so an Activity passed in is not
        // held by the static field.
        ADSDK.context = context.getApplicationContext();
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Synchronized so that racing threads build only one instance; later calls ignore their
     * context argument.
     */
    public static synchronized ADSDK getInstance(Context context) {
        if (instance == null) {
            instance = new ADSDK(context);
        }
        return instance;
    }

    public static Context getContext() {
        return context;
    }

    public void init() {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(androidId)) {
            mHandler.post(new AndroidIdErrorReporter(this));
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    new DeviceInfoCollector(context, null);
                    AdDatabase database = AdDatabase.getInstance(context);
                    database.deleteExpiredAds(context);
                    database.deleteExpiredMt(context);
                    HttpLogCache.cleanExpiredCache();
                    HttpLogCache.retryPendingLogs();
                } catch (Exception e) {
                    Logger.logError("init failed: " + e);
                }
            }
        }, "ADSDK-init").start();
    }
}
