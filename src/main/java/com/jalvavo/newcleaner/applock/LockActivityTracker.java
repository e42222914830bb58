/*
 * Lifecycle callbacks that put the app-lock's own screens behind the pattern or PIN unlock screen
 * when they come to the foreground. A static visibleCount tracks starts minus stops:
 * onActivityStarted increments it before checking, a lock shows when the result is exactly 1, and
 * launching an unlock screen resets it to 1. onActivityPaused records the last activity name,
 * which LockJumpMatcher compares with the next started activity to force an unlock. The first
 * onActivityCreated initializes LockWindowManager with the window classes and clears the unlocked
 * flag in AppLockSettings.
 */
package com.jalvavo.newcleaner.applock;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.jalvavo.basemodule.log.LogUtils;
import com.jalvavo.basemodule.log.Logger;
import com.jalvavo.newcleaner.applock.config.AppLockSettings;
import com.jalvavo.newcleaner.applock.config.LockJumpMatcher;
import com.jalvavo.newcleaner.applock.common.PasswordManager;
import com.jalvavo.newcleaner.applock.library.unlock.control.LockWindowManager;
import com.jalvavo.newcleaner.applock.module.launch.activity.AppListActivity;
import com.jalvavo.newcleaner.applock.module.launch.activity.LaunchActivity;
import com.jalvavo.newcleaner.applock.module.launch.activity.NewsGuideActivity;
import com.jalvavo.newcleaner.applock.module.launch.activity.PermissionRequestActivity;
import com.jalvavo.newcleaner.applock.module.launch.activity.RecommendGuideActivity;
import com.jalvavo.newcleaner.applock.module.lock.locker.activity.PatternUnlockActivity;
import com.jalvavo.newcleaner.applock.module.lock.locker.activity.PinUnlockActivity;
import com.jalvavo.newcleaner.applock.module.lock.locker.window.PatternUnlockWindow;
import com.jalvavo.newcleaner.applock.module.lock.locker.window.PinUnlockWindow;
import com.jalvavo.newcleaner.applock.module.setting.activity.PasswordSettingActivity;
import com.jalvavo.newcleaner.applock.module.setting.activity.ResetPatternLockActivity;
import com.jalvavo.newcleaner.applock.module.setting.activity.ResetPinLockActivity;
import com.jalvavo.newcleaner.applock.module.setting.activity.SettingsActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LockActivityTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Static and shared across tracker instances, with each update made under visibilityLock;
     * starts at 1 and is reset to 1 when an unlock screen is launched or LaunchActivity is
     * created.
     */
    private static int visibleCount = 1;
    /**
     * Activity classes guarded by the lock; filled from lockableActivities on the first
     * onActivityCreated, so it is empty before then.
     */
    public List<Class> lockedActivities = new ArrayList<>();
    private boolean lockInitialized = false;
    /**
     * Class name of the most recently paused activity, passed to LockJumpMatcher together with the
     * starting activity's name.
     */
    private String lastActivityName;
    private Class[] lockableActivities = {AppListActivity.class, RecommendGuideActivity.class, PermissionRequestActivity.class, PasswordSettingActivity.class,
            ResetPatternLockActivity.class, ResetPinLockActivity.class, SettingsActivity.class,
            NewsGuideActivity.class};
    private Object visibilityLock = new Object();
    private static final String TAG = "LockActivityLifecycleCallbacks";

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // One-time setup per tracker instance, run on the first created activity.
        if (!this.lockInitialized) {
            LockWindowManager.getInstance().init(activity.getApplicationContext(), PatternUnlockWindow.class, PinUnlockWindow.class);
            this.lockedActivities = Arrays.asList(this.lockableActivities);
            this.lockInitialized = true;
            AppLockSettings.getInstance(activity).setUnlocked(false);
        }
        // Resetting to 1 here means the next onActivityStarted raises it to 2, so no lock shows on
        // LaunchActivity's start or before the first counted launch.
        if (LaunchActivity.class.getName().equals(activity.getClass().getName()) || AppLockSettings.getInstance(activity).getLaunchCount() < 1) {
            synchronized (this.visibilityLock) {
                visibleCount = 1;
            }
        }
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityStarted(Activity activity) {
        // Incremented before either check, so shouldShowLock sees a count that includes this
        // activity.
        incrementVisibleCount(activity);
        // A matched jump shows the unlock screen without consulting visibleCount, the password
        // state or the lockable list, and checks PIN before pattern; the return skips the normal
        // check below.
        if (LockJumpMatcher.isLockJumping(this.lastActivityName, activity.getClass().getName())) {
            Logger.debug(TAG, "onActivityStarted  isLockJumping : " + this.lastActivityName);
            if (AppLockSettings.getInstance(activity).isPinLock()) {
                PinUnlockActivity.startWithAnimation(activity, new Intent(activity, PinUnlockActivity.class));
                synchronized (this.visibilityLock) {
                    visibleCount = 1;
                }
            } else if (AppLockSettings.getInstance(activity).isPatternLock()) {
                PatternUnlockActivity.startWithAnimation(activity, new Intent(activity, PatternUnlockActivity.class));
                synchronized (this.visibilityLock) {
                    visibleCount = 1;
                }
            }
            return;
        }
        // Needs a count of exactly 1 after the increment, an existing password, and a listed
        // class. Example: all screens stopped leaves 0, and returning to AppListActivity raises it
        // to 1, so the unlock screen opens. Pattern is checked before PIN here, the reverse of the
        // jump branch.
        if (shouldShowLock(activity) && PasswordManager.getInstance(activity).havePwd() && this.lockedActivities.contains(activity.getClass())) {
            if (AppLockSettings.getInstance(activity).isPatternLock()) {
                Intent intent = new Intent(activity, PatternUnlockActivity.class);
                // Only this path sets an empty "from" extra; the jump branch starts the unlock
                // screen without it.
                intent.putExtra("from", "");
                PatternUnlockActivity.startWithAnimation(activity, intent);
                synchronized (this.visibilityLock) {
                    visibleCount = 1;
                }
            } else if (AppLockSettings.getInstance(activity).isPinLock()) {
                Intent intent2 = new Intent(activity, PinUnlockActivity.class);
                intent2.putExtra("from", "");
                PinUnlockActivity.startWithAnimation(activity, intent2);
                synchronized (this.visibilityLock) {
                    visibleCount = 1;
                }
            }
        }
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityPaused(Activity activity) {
        // Pause of the leaving screen comes before the next screen's start, so onActivityStarted
        // compares against the screen being left.
        this.lastActivityName = activity.getClass().getName();
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityStopped(Activity activity) {
        decrementVisibleCount(activity);
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityResumed(Activity activity) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityDestroyed(Activity activity) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    private boolean shouldShowLock(Activity activity) {
        // While PermissionRequestActivity is waiting to return from system settings, no lock shows
        // even when the count is 1.
        if (activity instanceof PermissionRequestActivity) {
            boolean isSettingJump = ((PermissionRequestActivity) activity).isAwaitingSettingsReturn();
            return !isSettingJump && visibleCount == 1;
        }
        Log.e("lock_debug", "" + visibleCount);
        return visibleCount == 1;
    }

    private void incrementVisibleCount(Activity activity) {
        Log.e("lock_debug", "" + visibleCount);
        synchronized (this.visibilityLock) {
            visibleCount++;
            // A count that had fallen to -1 becomes 1 rather than 0, so this start still qualifies
            // for a lock.
            if (visibleCount == 0) {
                visibleCount = 1;
            }
            LogUtils.w("NotificationAdjust", "plusVisibleCount = " + visibleCount);
        }
    }

    private void decrementVisibleCount(Activity activity) {
        synchronized (this.visibilityLock) {
            // Not clamped here; only a count of -1 is absorbed by the increment's clamp.
            visibleCount--;
        }
    }
}
