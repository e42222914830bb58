/*
 * Static flags that any thread may set, volatile so every thread reads the latest value. The
 * helpers read display metrics and resources at call time and cache nothing.
 */
package com.jalvavo.basemodule.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Process-wide mode flags and the screen measures the pages size themselves by. enabled is the
 * app mode (off in the main process); active is set while the lock screen is shown.
 */
public class AppModeSwitch {
    private static volatile boolean enabled = true;
    private static volatile boolean active;

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static void setActive(boolean on) {
        active = on;
    }

    public static int dpToPx(Context context, int dp) {
        // Rounds dp times density: 10 dp at density 2.75 gives 27.5, which rounds to 28 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's status_bar_height dimension by name; when no such resource
        // exists the id is 0 and the height reported is 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static Activity getActivityFromView(View view) {
        Context context = view.getContext();
        // Unwraps wrapper contexts until it meets an Activity; a view built from the application
        // context yields null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
