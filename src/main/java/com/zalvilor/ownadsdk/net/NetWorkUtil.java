/*
 * Reads the active network through ConnectivityManager: whether it is connected, and which kind it
 * is, as one of the NETWORK_ constants.
 */
package com.zalvilor.ownadsdk.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtil {
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_MOBILE = 2;
    public static final int NETWORK_OTHER = 3;

    private static NetworkInfo activeInfo(Context context) {
        // Any exception during the lookup, for example a missing network-state permission, yields
        // null. Both public methods treat null as no network.
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean IsNetWorkEnable(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * 0 none, 1 Wi-Fi, 2 mobile, 3 other.
     */
    public static int getCurrentNetworkType(Context context) {
        NetworkInfo info = activeInfo(context);
        // A network that is present but not connected counts as none.
        if (info == null || !info.isConnected()) return NETWORK_NONE;
        if (info.getType() == ConnectivityManager.TYPE_WIFI) return NETWORK_WIFI;
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) return NETWORK_MOBILE;
        // Any other connected type, for example Ethernet, gives 3.
        return NETWORK_OTHER;
    }
}
