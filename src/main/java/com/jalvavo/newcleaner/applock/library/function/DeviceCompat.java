/*
 * Decides, from the platform release alone, whether the lock window takes the toast route.
 */
package com.jalvavo.newcleaner.applock.library.function;

import android.os.Build;

/**
 * Device differences of the lock window.
 */
public class DeviceCompat {

    /** The toast route is only for releases before KitKat; later ones add the view to the WindowManager. */
    public static boolean useToast() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
    }
}
