/*
 * Reports whether the overlay and usage access permissions are granted and, for app ops, waits for
 * a grant made in Settings. Several methods are aliases of one another. hasPermission requires
 * both permissions, while shouldRequestPermission checks only the overlay.
 */
package com.jalvavo.newcleaner.applock.module.fingerprint;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import com.jalvavo.newcleaner.applock.AppLockHelper;

/**
 * The two permissions app lock needs: drawing over other apps (the lock window) and usage access
 * (to see the foreground app).
 */
public class PermissionChecker {

    public static boolean canDrawOverlays(Context context) {
        // Before API 23 the overlay permission is granted at install, so true is returned without
        // a check.
        return Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(context);
    }

    public static boolean isOverlayGranted(Context context) {
        return canDrawOverlays(context);
    }

    public static boolean hasUsageAccess(Context context) {
        return AppLockHelper.hasUsageAccess(context);
    }

    public static boolean isUsageAccessNeeded(Context context) {
        return !hasUsageAccess(context);
    }

    public static boolean hasPermission(Context context) {
        return canDrawOverlays(context) && hasUsageAccess(context);
    }

    public static boolean isGranted(Context context) {
        return hasPermission(context);
    }

    public static boolean shouldRequestPermission(Activity activity) {
        return !canDrawOverlays(activity);
    }

    /**
     * Watches the app op while the user is in Settings and brings the calling screen back once it
     * is granted.
     */
    public static void requestAppOpsPermission(final Activity activity, final String op, final Class<?> back) {
        // Below API 21 nothing is watched, so nothing brings the user back.
        if (Build.VERSION.SDK_INT < 21) return;
        final AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        // The listener fires on any change to the op for this package, including a change back to
        // denied, so the mode is checked again each time.
        appOps.startWatchingMode(op, activity.getPackageName(), new AppOpsManager.OnOpChangedListener() {
            @Override
            public void onOpChanged(String changedOp, String packageName) {
                if (appOps.checkOpNoThrow(op, Process.myUid(), activity.getPackageName()) == AppOpsManager.MODE_ALLOWED) {
                    // Stops at the first grant, so one grant brings the screen back only once;
                    // without a grant the watch stays active.
                    appOps.stopWatchingMode(this);
                    android.content.Intent intent = new android.content.Intent(activity, back);
                    // NEW_TASK and SINGLE_TOP bring the back screen forward from Settings, reusing
                    // it if it is already on top.
                    intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK | android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    activity.startActivity(intent);
                }
            }
        });
    }
}
