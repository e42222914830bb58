/*
 * Keeps the display size in static fields, which read 0 until init runs, and converts dp to
 * pixels; the unlock type comes from LockPreferences.
 */
package com.jalvavo.newcleaner.applock.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.jalvavo.newcleaner.applock.library.window.LockPreferences;

/**
 * Screen size and dp conversion for the lock screens.
 */
public class AppLockInitializer {

    public static int screenWidth;
    public static int screenHeight;

    public static void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The two sides are sorted by size so the fields ignore rotation: a landscape 2340x1080
        // display still gives width 1080 and height 2340.
        screenWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
        screenHeight = Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    public static int dpToPx(float dp) {
        // Uses the system density, so no Context is needed. Adding 0.5 before truncating rounds
        // the result, e.g. 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dipToPx(float dp) {
        return dpToPx(dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    /** LockPreferences.UNLOCK_TYPE_PATTERN or UNLOCK_TYPE_PIN. */
    public static int getPasswordType(Context context) {
        return LockPreferences.getInstance(context).getUnlockType();
    }
}
