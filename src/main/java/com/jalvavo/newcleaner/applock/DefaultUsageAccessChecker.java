/*
 * Default UsageAccessChecker that reads launcher apps through PackageManager and combines them
 * with the AppLockDatabase locked list and PasswordManager state. getAppLockStatus fills one
 * reused CheckResult and CheckCounter pair with a total launcher count and a locked count.
 * getLockableApps narrows launcher entries down to recommended non-system apps. The usage-access
 * methods match those in AppLockHelper but check only the usage-stats op. Because each call
 * overwrites the result objects held in fields, a caller keeping an earlier CheckResult sees it
 * change on the next call.
 */
package com.jalvavo.newcleaner.applock;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Process;
import android.provider.Settings;

import com.jalvavo.basemodule.log.Logger;
import com.jalvavo.newcleaner.applock.config.AppLockSettings;
import com.jalvavo.newcleaner.applock.common.PasswordManager;
import com.jalvavo.newcleaner.applock.common.RecommendedApps;
import com.jalvavo.newcleaner.applock.library.function.AccountUtil;
import com.jalvavo.newcleaner.applock.library.function.db.AppLockDatabase;
import com.jalvavo.newcleaner.applock.library.function.db.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class DefaultUsageAccessChecker implements UsageAccessChecker {
    /**
     * Created on first use and returned by every getAppLockStatus call, including the error path.
     */
    private CheckResult resultState;
    private CheckCounter lockCounter;

    /**
     * Any exception, including a null launcher list failing the loop below, falls to the catch
     * block, which returns the cached objects.
     */
    @Override // com.jalvavo.newcleaner.applock.UsageAccessChecker
    public CheckResult getAppLockStatus(Context context) {
        try {
            PackageManager mPackageManager = context.getPackageManager();
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.LAUNCHER");
            List<ResolveInfo> list = mPackageManager.queryIntentActivities(intent, 0);
            List<AppInfo> lockAppLists = new AppLockDatabase(context).getLockedApps();
            int lockCount = 0;
            if (this.resultState == null) {
                this.resultState = new CheckResult();
            }
            if (this.lockCounter == null) {
                this.lockCounter = new CheckCounter();
            }
            if (list != null && list.size() > 0) {
                // Total is the launcher entry count minus one; 10 entries give 9. An empty list
                // leaves the previous total in place.
                this.lockCounter.setTotalCount(list.size() - 1);
            }
            // Adds one per launcher entry per matching locked record, so an app with two launcher
            // activities adds 2 to lockCount.
            for (ResolveInfo info : list) {
                if (lockAppLists != null) {
                    for (AppInfo info1 : lockAppLists) {
                        if (info1.getPackageName().equals(info.activityInfo.applicationInfo.packageName)) {
                            lockCount++;
                        }
                    }
                }
            }
            this.lockCounter.setLockedCount(lockCount);
            this.resultState.setCounter(this.lockCounter);
            return this.resultState;
        } catch (Exception ignored) {
            if (this.resultState == null) {
                this.resultState = new CheckResult();
            }
            if (this.lockCounter == null) {
                this.lockCounter = new CheckCounter();
            }
            this.resultState.setCounter(this.lockCounter);
            return this.resultState;
        }
    }

    /**
     * Keeps a launcher entry only if it is not this app, not in the unlock-package list, not a
     * system package, on the recommended list, and not Settings or the Play Store. A failure on
     * one entry is printed and only that entry is skipped.
     */
    @Override // com.jalvavo.newcleaner.applock.UsageAccessChecker
    public List<ResolveInfo> getLockableApps(Context context) {
        List<ResolveInfo> results = new ArrayList<>();
        PackageManager mPackageManager = context.getPackageManager();
        List<String> systemPackage = AccountUtil.getSystemPackages(mPackageManager);
        List<String> unLockPkg = AccountUtil.getUnlockPackages(context);
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        List<ResolveInfo> pApps = mPackageManager.queryIntentActivities(intent, 0);
        List<String> enablePkg = RecommendedApps.getPackages();
        for (ResolveInfo pApp : pApps) {
            try {
                ApplicationInfo appInfo = pApp.activityInfo.applicationInfo;
                if (appInfo.packageName.equals(context.getPackageName())) continue;
                if (unLockPkg != null && unLockPkg.contains(appInfo.packageName)) continue;
                // System packages are dropped by skipping this block; a null system list treats
                // every package as non-system.
                if (systemPackage == null || !systemPackage.contains(appInfo.packageName)) {
                    // Only recommended packages pass, so an installed app missing from
                    // RecommendedApps is never offered.
                    if (!enablePkg.contains(appInfo.packageName)) continue;
                    if (appInfo.packageName.equals("com.android.settings") || appInfo.packageName.equals("com.android.vending"))
                        continue;
                    results.add(pApp);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return results;
    }

    @Override // com.jalvavo.newcleaner.applock.UsageAccessChecker
    public boolean isPasswordSet(Context context) {
        return PasswordManager.getInstance(context).bHavePatternPwd() || PasswordManager.getInstance(context).isHavePinPwd();
    }

    @Override // com.jalvavo.newcleaner.applock.UsageAccessChecker
    public boolean hasUsageAccess(Context context) {
        int checkRes;
        // Below API 21, access is treated as granted, matching AppLockHelper.hasUsageAccess.
        if (Build.VERSION.SDK_INT < 21) {
            return true;
        }
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (Build.VERSION.SDK_INT > 19) {
            checkRes = appOps.checkOpNoThrow("android:get_usage_stats", Process.myUid(), context.getPackageName());
        } else {
            checkRes = 0;
        }
        // Only mode 0 (MODE_ALLOWED) counts as granted.
        return checkRes != 0 ? false : true;
    }

    @Override // com.jalvavo.newcleaner.applock.UsageAccessChecker
    public boolean needsUsageAccess(Context context) {
        // True only when a pattern or PIN exists and the op is not allowed, so usage access is
        // never demanded before a password is set.
        return isPasswordSet(context) && !hasUsageAccess(context);
    }

    @Override // com.jalvavo.newcleaner.applock.UsageAccessChecker
    public void requestUsageAccess(Activity activity) {
        try {
            // The requested flag is stored before launching, so it stays set even if
            // startActivityForResult throws and the error is only logged.
            AppLockSettings.getInstance(activity).setUsageAccessRequested(true);
            new Handler();
            Intent sIntent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            sIntent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            activity.startActivityForResult(sIntent, 3);
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

}
