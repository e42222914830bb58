/*
 * Stores the display size as reported for the current orientation. AppLockInitializer.init
 * differs: it always puts the shorter side in screenWidth.
 */
package com.jalvavo.newcleaner.applock.utils;

import android.content.Context;

/**
 * Screen width in pixels, read by init.
 */
public class ScreenUtils {

    public static int screenWidth;
    public static int screenHeight;

    public static void init(Context context) {
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
    }
}
