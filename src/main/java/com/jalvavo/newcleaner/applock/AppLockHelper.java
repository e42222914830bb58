/*
 * Static entry points for the app-lock feature: launching LaunchActivity, creating
 * LockActivityTracker callbacks, holding a single lazily built DefaultUsageAccessChecker, and
 * querying password and usage-access state. Usage access is read through AppOpsManager, and a
 * device-name list can switch which operation is checked. needsUsageAccess combines that check
 * with the PasswordManager check, so access is required only once a pattern or PIN exists.
 * requestUsageAccess records the request in AppLockSettings before opening the system usage-access
 * settings screen.
 */
package com.jalvavo.newcleaner.applock;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Process;
import android.provider.Settings;

import com.jalvavo.basemodule.log.Logger;
import com.jalvavo.newcleaner.applock.config.AppLockSettings;
import com.jalvavo.newcleaner.applock.common.PasswordManager;
import com.jalvavo.newcleaner.applock.common.analytics.Analytics;
import com.jalvavo.newcleaner.applock.common.analytics.AnalyticsSource;
import com.jalvavo.newcleaner.applock.library.function.db.AppLockDatabase;
import com.jalvavo.newcleaner.applock.library.function.db.model.AppInfo;
import com.jalvavo.newcleaner.applock.module.launch.activity.LaunchActivity;

import java.util.ArrayList;
import java.util.List;

public class AppLockHelper {
    /**
     * Built on the first getChecker call and reused for every call after it.
     */
    private static DefaultUsageAccessChecker checkerInstance;
    public static List<Activity> foregroundActivities = new ArrayList<>();
    /**
     * Build.DEVICE values for which hasUsageAccess checks the high-power-location op instead of
     * usage stats; the array is empty, so the usage-stats op is what gets checked.
     */
    public static final String[] exemptDevices = new String[] {
    };

    public static List<Activity> getForegroundActivities() {
        return foregroundActivities;
    }

    public static UsageAccessChecker getChecker() {
        if (checkerInstance == null) checkerInstance = new DefaultUsageAccessChecker();
        return checkerInstance;
    }

    public static LockActivityTracker createLifecycleCallbacks() {
        return new LockActivityTracker();
    }

    public static void startLockActivity(Context context, AnalyticsSource source) {
        Intent intent = new Intent(context, LaunchActivity.class);
        Analytics.track(context, source);
        context.startActivity(intent);
        // For an activity context, the default transition is suppressed, so the lock screen
        // appears without animation.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }

    public static void startLockActivityNewTask(Context context) {
        Intent intent = new Intent(context, LaunchActivity.class);
        // NEW_TASK lets this be called from a non-activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void onLockStarted(Activity activity) {
    }

    public static void onLockStopped(Activity activity) {
    }

    public static boolean isPasswordSet(Context context) {
        return PasswordManager.getInstance(context).bHavePatternPwd() || PasswordManager.getInstance(context).isHavePinPwd();
    }

    /**
     * True only when the locked list is non-null and smaller than amount; a null list gives false.
     * Example: 2 locked apps with amount 3 gives true.
     */
    public static boolean hasFewerThanLockedApps(Context context, int amount) {
        List<AppInfo> list = new AppLockDatabase(context).getLockedApps();
        if (list != null && list.size() < amount) return true;
        return false;
    }

    public static boolean hasUsageAccess(Context context) {
        // Below API 21, usage access is treated as granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return true;
        String operation = AppOpsManager.OPSTR_GET_USAGE_STATS;
        if (isExemptDevice()) {
            operation = AppOpsManager.OPSTR_MONITOR_HIGH_POWER_LOCATION;
        }
        final AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = 0;
        if (Build.VERSION.SDK_INT > 19) {
            mode = appOpsManager.checkOpNoThrow(operation, Process.myUid(), context.getPackageName());
        }
        // Mode 0 is AppOpsManager.MODE_ALLOWED; any other mode, such as ignored or default, counts
        // as not granted.
        return mode == 0;
    }

    public static boolean needsUsageAccess(Context context) {
        return isPasswordSet(context) && !hasUsageAccess(context);
    }

    public static void requestUsageAccess(Activity activity) {
        try {
            AppLockSettings.getInstance(activity).setUsageAccessRequested(true);
            new Handler();
            Intent sIntent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            sIntent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            // Request code 3 is what the calling activity receives in onActivityResult when the
            // user comes back from settings.
            activity.startActivityForResult(sIntent, 3);
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    private static boolean isExemptDevice() {
        String device = Build.DEVICE;
        for (String exempt : exemptDevices) {
            if (exempt.equals(device)) return true;
        }
        return false;
    }
}
