/*
 * One static helper that switches the status bar between drawn-under and normal, choosing the
 * flags by API level.
 */
package com.jalvavo.newcleaner.smartLock;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Window set-up for the lock screen.
 */
public class SmartLockHelper {

    /**
     * Lets the page draw under a transparent status bar (or gives the bar back when false).
     */
    public static void setStatusBarTransparent(Activity activity, boolean transparent) {
        Window window = activity.getWindow();
        // From API 21 the bar colour can be set, so layout flags plus a transparent colour are
        // used; older versions only have the translucent-status flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decor = window.getDecorView();
            if (transparent) {
                decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                // Resets the layout flags but leaves the transparent colour and
                // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS as they were.
                decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        } else if (transparent) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
