/*
 * Gathers what the app lock screens query: the lock status, the lockable apps as ResolveInfo
 * entries, whether a password exists, and the usage-access permission state and request.
 */
package com.jalvavo.newcleaner.applock;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * Lock state and usage-access checks of the app lock, as one object.
 */
public interface UsageAccessChecker {

    CheckResult getAppLockStatus(Context context);

    List<ResolveInfo> getLockableApps(Context context);

    boolean isPasswordSet(Context context);

    boolean hasUsageAccess(Context context);

    boolean needsUsageAccess(Context context);

    void requestUsageAccess(Activity activity);
}
