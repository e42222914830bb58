/*
 * Singleton that keeps the application context and maps the active network from NetworkUtils to a
 * text label.
 */
package com.jalvavo.newcleaner.applock.utils;

import android.content.Context;
import android.net.NetworkInfo;

/**
 * The current network type as text: "wifi", "mobile" or "none".
 */
public class NetStatusWatcher {

    private static NetStatusWatcher instance;
    private final Context context;

    private NetStatusWatcher(Context context) {
        // The application context outlives any activity, and only the first caller's context is
        // ever kept.
        this.context = context.getApplicationContext();
    }

    public static synchronized NetStatusWatcher getInstance(Context context) {
        if (instance == null) {
            instance = new NetStatusWatcher(context);
        }
        return instance;
    }

    public String getNetworkType() {
        NetworkInfo info = NetworkUtils.getNetworkInfo(context);
        if (info == null || !info.isConnected()) return "none";
        // Any connected type other than Wi-Fi, such as Ethernet, is reported as mobile.
        return info.getType() == android.net.ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }
}
