/*
 * A thin facade over NetWorkUtil for the SDK's network checks.
 */
package com.zalvilor.ownadsdk.utils;

import android.content.Context;

import com.zalvilor.ownadsdk.net.NetWorkUtil;

public class NetUtils {

    public static boolean isNetworkEnable(Context context) {
        return NetWorkUtil.IsNetWorkEnable(context);
    }

    /**
     * The network type as the log server expects it: the NetWorkUtil number as text.
     */
    public static String getNetType(Context context) {
        // Wi-Fi gives "1", mobile "2", and no connection "0".
        return String.valueOf(NetWorkUtil.getCurrentNetworkType(context));
    }
}
