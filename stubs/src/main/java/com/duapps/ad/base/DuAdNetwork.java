// Stand-in for DU ads' DuAdNetwork (the DU SDK is not served). It keeps the placement config;
// every DU ad answers "no fill" unless a test's own call to setFill(title) makes them deliver.
package com.duapps.ad.base;

import android.content.Context;

public class DuAdNetwork {
    private static volatile String fillTitle;
    private static String config;

    public static void init(Context context, String placementConfig) {
        config = placementConfig;
    }

    /** Test switch: later loads deliver an ad with this title; null means no fill. */
    public static void setFill(String title) {
        fillTitle = title;
    }

    public static String getFillTitle() {
        return fillTitle;
    }
}
