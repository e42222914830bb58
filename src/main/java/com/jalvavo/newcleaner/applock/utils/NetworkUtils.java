/*
 * Reads the active network from ConnectivityManager; isNetworkAvailable is true only when one
 * exists and reports itself connected.
 */
package com.jalvavo.newcleaner.applock.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state.
 */
public class NetworkUtils {

    public static NetworkInfo getNetworkInfo(Context context) {
        // Null when no network is active, so callers must check for null.
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected();
    }
}
