/*
 * Static helpers for the prompt shown after a package is installed. They decide whether the
 * package qualifies, check whether enough time has passed since the last prompt, and launch the
 * prompt activity. They also cancel the notification posted under id 1990 and add a package to the
 * lock database. Their state comes from AppLockConfig, LockPreferences and PasswordManager; these
 * methods only read it, except addAppToLock, which writes the database and the lock-changed flag.
 */
package com.jalvavo.newcleaner.applock.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.jalvavo.basemodule.log.LogUtils;
import com.jalvavo.basemodule.log.Logger;
import com.jalvavo.newcleaner.applock.common.LockAppManager;
import com.jalvavo.newcleaner.applock.common.PasswordManager;
import com.jalvavo.newcleaner.applock.config.AppLockConfig;
import com.jalvavo.newcleaner.applock.library.function.db.LockAppDao;
import com.jalvavo.newcleaner.applock.library.function.db.entity.LockAppInfo;
import com.jalvavo.newcleaner.applock.library.window.LockPreferences;
import com.jalvavo.newcleaner.applock.module.launch.activity.InstallhypeAppNotifyActivity;
import com.jalvavo.newcleaner.applock.utils.launcher.ActivityLauncher;
import com.jalvavo.newcleaner.virusengine.utils.TimeUtils;

import java.util.ArrayList;

public class AppInstallNotifyUtils {
    /**
     * Returns true only when three things hold: the package is in HypersensitiveApps' list, no
     * password has been set, and the stored dialog date is "default" or differs from today's date.
     * For example, if the stored date equals TimeUtils.getTodayDate(), the result is false even
     * for a listed package.
     */
    public static boolean shouldShowHypersensitiveNotify(Context context, String packageName) {
        ArrayList<String> userCustomList = AppLockConfig.getInstance(context).getCustomLockApps();

        boolean isUserCustomApp = userCustomList.contains(packageName);
        boolean isHypersensitiveApp = HypersensitiveApps.getAppList().contains(packageName);

        Logger.forTag("ApplockInstallReceiver").info("isShouldShowNotify: isHypersensitiveApp = " + isHypersensitiveApp);

        boolean havePwd = PasswordManager.getInstance(context).havePwd();

        String lastShowDateStr = LockPreferences.getInstance(context).getDialogApplockInstall();

        return isHypersensitiveApp
                && !havePwd
                && (lastShowDateStr.equals("default")
                || !lastShowDateStr.equals(TimeUtils.getTodayDate()));

    }

    public static boolean isTimeToShowNotify(Context context) {
        long lastShowTime = AppLockConfig.getInstance(context).getLastNotifyShowTime();
        long firstRunTime = AppLockConfig.getInstance(context).getFirstRunTime();
        int count = AppLockConfig.getInstance(context).getNotifyShowCount();
        // difs and diff only feed the log line. The checks below call currentTimeMillis again
        // rather than reusing them.
        long difs = System.currentTimeMillis() - lastShowTime;
        long diff = System.currentTimeMillis() - firstRunTime;


        Logger.forTag("ApplockInstallReceiver")
                .info("isCanShowNotifyAboutTimeAndCount: lastShowTime = "
                        + lastShowTime + " >firstRunTime = " + firstRunTime + " count = " + count
                        + " >difs = " + difs + " >diff = " + diff
                        + " currenttime = " + System.currentTimeMillis());

        //计数为0时按首次运行时间间隔12小时计算，否则按上次显示时间间隔24小时计算
        if (count == 0) {
            // 12 * 60 * 60 * 1000 is 43,200,000 ms, which is within int range. The test is strict,
            // so exactly 12 hours after first run still returns false.
            return (System.currentTimeMillis() - firstRunTime > 12 * 60 * 60 * 1000);
        }
        // 86,400,000 ms is 24 hours and also fits in an int. A lastShowTime later than now makes
        // the difference negative, so the method returns false.
        return (System.currentTimeMillis() - lastShowTime > 24 * 60 * 60 * 1000);
    }

    public static boolean isLastInstalledApp(Context context, String packageName) {
        ArrayList<String> userCustomList = AppLockConfig.getInstance(context).getCustomLockApps();
        // Compares the package with the last entry of the custom lock list. The list must not be
        // empty, since size() - 1 would be -1 and get would throw.
        if (userCustomList.get(userCustomList.size() - 1).equals(packageName)) return true;
        return false;
    }

    public static void showJustInstalledDialog(Context context, String packageName) {
        // The package travels in the "activity_hype_pkg_name" extra. NEW_TASK lets a non-Activity
        // context, such as a receiver's, start the screen.
        Intent intentEmbedded = new Intent(context, InstallhypeAppNotifyActivity.class);
        intentEmbedded.putExtra("activity_hype_pkg_name", packageName);
        intentEmbedded.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Whether the launch succeeded is only logged; callers get no result.
        boolean result = ActivityLauncher.startActivity(context, intentEmbedded, ActivityLauncher.DEFAULT_STRATEGY);
        LogUtils.i("lhq", "showDialogForJustInstallHyperApp show = " + result);
    }

    public static void cancelNotifyWrapper(Context context) {
        cancelNotification(context);
    }
    public static void cancelNotification(Context context) {
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Cancels the notification this app posted with id 1990 and no tag. Any other notification
        // is left alone.
        manager.cancel(1990);
    }

    /**
     * Writes the package as locked with lock type 2. An existing row for the package is deleted
     * first, so the database keeps one entry per package.
     */
    public static void addAppToLock(Context context, String packageName) {
        LogUtils.i("lhq", "addAppToLock addAppToLock: pkgName = " + packageName);
        LockAppInfo lockInfo = new LockAppInfo();
        lockInfo.setPackageName(packageName);
        lockInfo.setLockType(2);
        lockInfo.setLocked(true);
        LockAppDao lockData = new LockAppDao(context);
        if (lockData.findByPackage(lockInfo.getPackageName()) != null) {
            lockData.deleteByPackage(lockInfo.getPackageName());
        }
        lockData.insert(lockInfo);
        // The changed flag is set and the manager refreshed only after the insert, so the refresh
        // reads the new row.
        AppLockConfig.getInstance(context).setLockAppsChanged(true);
        LockAppManager.getInstance().refresh(context);
    }

    public static void doNothing(Context context) {
    }

}
