/*
 * Picks the overlay window type for the running Android version and detaches overlay views. API 26
 * and up uses TYPE_APPLICATION_OVERLAY, and older versions use TYPE_PHONE.
 */
package com.jalvavo.basemodule.util;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * Overlay windows drawn over other apps.
 */
public class FloatWindowHelper {

    public static int getWindowType() {
        return Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
    }

    /**
     * Removes an overlay view; one no longer attached is left alone.
     */
    public static void removeView(View view) {
        if (view == null || view.getParent() == null) {
            return;
        }
        // Uses the application context's WindowManager; removal errors, such as for a view added
        // through another manager, are swallowed.
        WindowManager wm = (WindowManager) view.getContext().getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        try {
            wm.removeView(view);
        } catch (Exception ignore) {
        }
    }
}
