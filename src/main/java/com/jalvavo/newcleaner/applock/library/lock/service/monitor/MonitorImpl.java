/*
 * Watches the app in front on each tick and decides whether to cover it with the lock view.
 * onCreate loads preferences, the locked package list and the launcher packages, then schedules
 * AlarmScheduler at 200 ms. Each onStart call runs check only while both the app-lock and check
 * switches are on. check reads the top package and class and updates the current, last-locked and
 * last-unlocked names, kept in memory and in LockPreferences. It posts lock view and fingerprint
 * work to a main-looper handler. unlock records the unlocked package for whichever exit-time mode
 * initExitTime picked from the stored exit time.
 */
package com.jalvavo.newcleaner.applock.library.lock.service.monitor;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.jalvavo.basemodule.log.Logger;
import com.jalvavo.newcleaner.applock.common.PasswordManager;
import com.jalvavo.newcleaner.applock.library.ad.AdMessenger;
import com.jalvavo.newcleaner.applock.library.fingerprint.FingerprintActivity;
import com.jalvavo.newcleaner.applock.library.fingerprint.FingerprintActivityHolder;
import com.jalvavo.newcleaner.applock.library.fingerprint.FingerprintChecker;
import com.jalvavo.newcleaner.applock.library.function.AccountUtil;
import com.jalvavo.newcleaner.applock.library.function.db.AppLockDatabase;
import com.jalvavo.newcleaner.applock.library.unlock.control.LockWindowManager;
import com.jalvavo.newcleaner.applock.library.unlock.control.helper.LockHelper;
import com.jalvavo.newcleaner.applock.library.window.LockPreferences;
import com.jalvavo.newcleaner.applock.library.window.RecommendNotifier;
import com.jalvavo.newcleaner.applock.module.receiver.ReLockAppsReceiver;
import com.jalvavo.newcleaner.applock.module.setting.activity.ForgetPassWordActivity;
import com.jalvavo.newcleaner.applock.module.theme.store.ThemeStoreActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MonitorImpl implements LockMonitor {
    public static final String Monitor = "[" + "Monitor" + "]";

    public static MonitorImpl mMonitorEng = null;

    /**
     * Lazily creates the shared instance; the class-level lock makes concurrent first calls get
     * the same object. onCreate must still run before methods that use the context-derived fields.
     */
    public static synchronized MonitorImpl getIns() {
        if (mMonitorEng == null) {
            mMonitorEng = new MonitorImpl();
        }
        return mMonitorEng;
    }

    private static final String KEY_FLURRY_JALVAVO = "YOUR_FLURRY_API_KEY";
    private static final String KEY_FLURRY_HAWK = "YOUR_FLURRY_API_KEY_SECURITY";

    private ActivityManager mActivityManager;
    private PackageManager mPackageManager;
    private KeyguardManager mKeyguardManager;

    /**
     * Packages the user locked, loaded from the database in initData and changed by addLock and
     * removeLock; every read or change holds mLock.
     */
    private List<String> mLockPkgs = new ArrayList<>();
    /**
     * Guards mLockPkgs between the polling check and addLock/removeLock.
     */
    public static final Object mLock = new Object();
    /**
     * Serializes setAlarm and removeAlarm so last_time and the scheduler state change together.
     */
    public static final Object mAlarmLock = new Object();
    /**
     * Interval currently scheduled, or 0 after removeAlarm; setAlarm skips rescheduling when asked
     * for this same value.
     */
    private long last_time;
    /**
     * Top package from the latest lookup; getProcessNew keeps the previous value when no
     * foreground event falls in its window.
     */
    private String pkgname = "";
    /**
     * True when the stored exit time is negative; then packages in mScreenLockPkg are let through
     * without the lock view.
     */
    private boolean bScreenOffMode = false;

    /**
     * Package most recently unlocked; while it stays in front, check does nothing. It is persisted
     * so it survives a restart.
     */
    private String mLastUnlockPkgName = "";

    private List<String> mLuncherPkgs;

    private PasswordManager mPasswordManager;
    private LockWindowManager mLockWindowManager;
    private LockHelper mLockHelper;

    private boolean bSendRelockReceiver = true;

    private Context mContext;
    /**
     * Set by onCreate; onSettingChange ignores every key until then.
     */
    private boolean bCreate = false;
    /**
     * Bound to the main looper; lock view show and hide and the fingerprint launch all run through
     * it.
     */
    private Handler mHandler;

    private static final int DAILY_SEND_EVENT_CHECK_INTERVAL = 60 * 60 * 1000;
    private long lastCheckEventSendTime;

    public boolean isCreated() {
        return bCreate;
    }

    @Override
    public void onDestory() {

    }

    @Override
    public void onCreate(Context context) {
        bCreate = true;
        mContext = context;
        mHandler = new Handler(mContext.getMainLooper());
        mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        mPackageManager = mContext.getPackageManager();
        mKeyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
        mPasswordManager = PasswordManager.getInstance(context);
        mLockWindowManager = LockWindowManager.getInstance(context);
        mLockHelper = mLockWindowManager.getLockHelper();
        bApplockOpen = LockPreferences.getInstance(mContext).isAppLockOpen();
        bApplockCheckOpen = LockPreferences.getInstance(mContext).isAppLockCheckOpen();
        mLastUnlockPkgName = LockPreferences.getInstance(mContext).getLastUnlockPkgName();
        // The last locked name is restored only when an unlocked name was also stored; otherwise
        // it starts empty.
        if (!TextUtils.isEmpty(mLastUnlockPkgName)) {
            mLastLockName = LockPreferences.getInstance(mContext).getLastLockPkgName();
        } else {
            mLastLockName = "";
        }
        mScreenLockPkg = LockPreferences.getInstance(mContext).getScreenLockPkgs();
        mAllowShortExitPkg = LockPreferences.getInstance(mContext).getAllowShortExitPkgs();
        // Starting from the stored unlocked package means that, if that app is still in front, the
        // first check sees no switch and leaves it unlocked.
        mCurrentPkgName = mLastUnlockPkgName;
        initExitTime();
        // unlock and closeUiProcess call this list directly, so it must exist once onCreate
        // returns.
        if (mScreenLockPkg == null) {
            mScreenLockPkg = Collections.synchronizedList(new ArrayList<String>());
        }
        initData();
        // last_time starts at 0, so this first call always schedules.
        setAlarm(mAlartInternalMillions);
    }

    private void initEventAnalytics(final Context context) {
        try {
            synchronized (MonitorImpl.class) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the second key only when the host package name equals the fixed name below; any
     * other name, or an exception while reading it, yields the default key.
     */
    public static String getFluryKey(final Context context) {
        try {

            if (context.getPackageName().equals("com.zalvilor.security")) {
                return KEY_FLURRY_HAWK;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return KEY_FLURRY_JALVAVO;
    }

    /**
     * Packages unlocked since the list was last cleared; used in screen-off mode and persisted on
     * each unlock.
     */
    private List<String> mScreenLockPkg;
    /**
     * Maps each unlocked package to elapsedRealtime at unlock time, for the grace-period test in
     * check.
     */
    private Map<String, Long> mAllowShortExitPkg;
    /**
     * Grace period in ms when the stored exit time is positive; 0 when it is zero and -1 when it
     * is negative.
     */
    private long mWaitTime;
    /**
     * Cached so each tick reuses the same service and event object.
     */
    private UsageStatsManager mUsage;
    private UsageEvents.Event mEvent;
    private static final String RECENT_APPS_ACTIVITY_NAME = "com.android.systemui.recents.SeparatedRecentsActivity";
    /**
     * Timestamp of the last foreground event seen; -1 until the first one, after which it starts
     * the next query window.
     */
    private long mLastEventTime = -1;

    public static final long mAlartInternalMillions = 200;
    private boolean bApplockOpen;
    private String mLastLockName;
    private boolean bApplockCheckOpen;
    /**
     * Set when a package passes inside its grace period; while true, check shows no lock view. It
     * is cleared on a switch away from a last-locked app and by initExitTime.
     */
    private boolean bInExitTime;

    /**
     * When either switch is off, this cancels the scheduler instead of checking, so polling stays
     * stopped until open or a setting change schedules again.
     */
    @Override
    public void onStart() {
        if (bApplockOpen && bApplockCheckOpen) {
            check();
        } else {
            removeAlarm();
        }
    }

    //打开applock后开一个timer进行check
    private void setAlarm(long time) {
        try {
            synchronized (mAlarmLock) {
                Logger.forTag("applock").error("===invoke");
                // An equal interval means the task is already running, so nothing is reposted.
                if (time != last_time) {
                    removeAlarm();
                    last_time = time;
                    AlarmScheduler.getInstance().schedule(time);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //关闭applock后删除该timer
    private void removeAlarm() {
        try {
            synchronized (mAlarmLock) {

                // Resetting to 0 is what lets the next setAlarm schedule again.
                last_time = 0;
                AlarmScheduler.getInstance().cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends to mLockPkgs rather than replacing it; onCreate calls it once.
     */
    private void initData() {

        AppLockDatabase appDatabase = new AppLockDatabase(mContext);
        appDatabase.initialize();
        List<String> lockedPackages = appDatabase.getLockedPackages();
        mLockPkgs.addAll(lockedPackages);
        mLuncherPkgs = AccountUtil.getLauncherPackages(mPackageManager);
    }

    /**
     * Top activity class from the last lookup, taken from the running task before API 21 and from
     * the latest foreground event after.
     */
    private String mCurrentClassName = "";
    private List<String> mRecommondPackages;

    public void setRecommendAppPackages(List<String> pkgs) {
        mRecommondPackages = pkgs;
    }

    /**
     * Package seen in front on the previous check, compared with the new one to detect an app
     * switch.
     */
    private String mCurrentPkgName;

    private void check() {
        try {
            //in lockscreen
            if (mKeyguardManager != null && mKeyguardManager.inKeyguardRestrictedInputMode()) {
                if (mLockHelper.isShowing()) {
                    removeView();
                }
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //获取pkgname
        if (Build.VERSION.SDK_INT > 20) {
            try {
                pkgname = getProcessNew();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ActivityManager.RunningTaskInfo taskInfo = getRunningTaskInfo();
            if (taskInfo == null) {
                return;
            }
            ComponentName running = taskInfo.topActivity;
            if (running == null) {
                return;
            }
            pkgname = running.getPackageName();
            mCurrentClassName = running.getClassName();
        }
        //Fingerprint
        if (FingerprintActivity.class.getName().equals(mCurrentClassName)) {
            return;
        }
        //in applock
        if (mContext.getPackageName().equals(pkgname)) {
            return;
        }
        //parent to child, child in child
        if (TextUtils.isEmpty(mCurrentPkgName)) {
            mCurrentPkgName = pkgname;
        } else {
            if (!mCurrentPkgName.equals(pkgname)) {
                mCurrentPkgName = pkgname;
                if (!TextUtils.isEmpty(mLastLockName)) {
                    if (mLockHelper != null && mLockHelper.isShowing()) {
                        removeView();
                    }
                    LockPreferences.getInstance(mContext).saveLastLockPkgName("");
                    mLastLockName = "";
                    bInExitTime = false;
                }
                LockPreferences.getInstance(mContext).saveLastUnlockPkgName("");
                mLastUnlockPkgName = "";
            }
        }

        //in app themes
        if (ThemeStoreActivity.class.getName().equals(mCurrentClassName)
                || ForgetPassWordActivity.class.getName().equals(mCurrentClassName)) {
            if (mLockHelper.isShowing()) {
                Intent i = new Intent("close_finger_print_activity");
                i.setPackage(mContext.getPackageName());
                mContext.sendBroadcast(i);
                removeView();
            }
            return;
        }

        //in unLocking
        if (mLastUnlockPkgName.equals(pkgname)) {
            if (FingerprintActivityHolder.activity != null && FingerprintActivityHolder.activity instanceof Activity) {
                FingerprintActivityHolder.activity.finish();
                removeFingerPrintRunnable();
            }
            return;
        }

        //in Locking need finish lock view
        if (mLastLockName.equals(pkgname)) {
            if (mLockHelper.isShowing()) {
                if (FingerprintChecker.isAvailable(mContext) && FingerprintActivityHolder.activity == null) {
                    mHandler.postDelayed(mFingerPrintRunnable, FINGER_CLOSE_DELAY);
                }
            } else {
                //解锁activity未消失，切换到其他窗口，再切回该app，fingerprint的activity未消失
                if (FingerprintActivityHolder.activity != null) {
                    removeFingerPrintRunnable();
                    FingerprintActivityHolder.activity.finish();
                }
            }
            return;
        }

        //in lock setting
        if ("com.android.settings".equals(pkgname) && LockPreferences.getInstance(mContext).isSettingsAllowed()) {
            return;
        }

        //in app pause
        if (mLuncherPkgs.contains(pkgname) && LockPreferences.getInstance(mContext).isSettingsAllowed()) {
            LockPreferences.getInstance(mContext).setSettingsAllowed(false);
        }

        // In screen-off mode an app unlocked earlier passes: the relock receiver gets the class
        // name, and the app is marked last locked so later ticks return at the last-locked branch.
        if (bScreenOffMode) {
            if (mScreenLockPkg != null && mScreenLockPkg.size() > 0) {
                if (mScreenLockPkg.contains(pkgname)) {
                    /**
                     * mScreenLockPkgs 是否应该lock这个app
                     */
                    Intent i = new Intent("com.applock.RE_LOCK_APPS_RECEIVER");
                    i.setPackage(mContext.getPackageName());
                    i.setClass(mContext, ReLockAppsReceiver.class);
                    i.putExtra("className", mCurrentClassName);
                    mContext.sendBroadcast(i);
                    mLastLockName = pkgname;
                    LockPreferences.getInstance(mContext).saveLastLockPkgName(mLastLockName);
                    return;
                }
            }
        }

        // Held across the whole decision so addLock or removeLock cannot change mLockPkgs during
        // the loop.
        synchronized (mLock) {
            boolean bOk = false;
            //in recents
            if (LockPreferences.getInstance(mContext).isLockRecentsEnabled()) {
                if (mCurrentClassName.equals("com.android.systemui.recents.RecentsActivity") || mCurrentClassName.equals(RECENT_APPS_ACTIVITY_NAME)) {
                    bOk = true;
                }
            }

            if (!bOk) {
                if (LockPreferences.getInstance(mContext).isLockUninstallEnabled()) {
                    if (mCurrentClassName.equals("com.android.packageinstaller.UninstallerActivity")) {
                        bOk = true;
                    }
                }
            }

            if (!bOk) {
                for (String pkg : mLockPkgs) {
                    if (pkg.equals(pkgname)) {
                        bOk = true;
                        break;
                    }
                }
            }

            if (bOk) {
                // Example: mWaitTime 30000, unlocked at elapsedRealtime 100000, now 120000 gives
                // elapsed 20000 < 30000, so the app passes. At 131000, elapsed 31000 fails and the
                // lock view is shown. A negative elapsed also fails.
                if (mWaitTime > 0 && mAllowShortExitPkg != null && mAllowShortExitPkg.size() > 0) {
                    if (mAllowShortExitPkg.containsKey(pkgname)) {
                        Long last = mAllowShortExitPkg.get(pkgname);
                        long elapsed = SystemClock.elapsedRealtime() - last;
                        if (elapsed >= 0 && mWaitTime > elapsed) {
                            bInExitTime = true;
                            /**
                             * in the protect time, won't lock this app
                             */
                            Intent i = new Intent("com.applock.RE_LOCK_APPS_RECEIVER");
                            i.setPackage(mContext.getPackageName());
                            i.setClass(mContext, ReLockAppsReceiver.class);
                            i.putExtra("className", mCurrentClassName);
                            mContext.sendBroadcast(i);
                            mLastLockName = pkgname;
                            LockPreferences.getInstance(mContext).saveLastLockPkgName(mLastLockName);
                            return;
                        }
                    }
                }
                // A package let through in its grace period leaves bInExitTime set, which blocks
                // the lock view here until a switch or initExitTime clears it.
                if (!bInExitTime)
                    showLockView(pkgname);
            }
        }
    }

    /**
     * Started from a non-activity context, hence NEW_TASK. CLEAR_TOP brings an existing instance
     * forward, and the activity is kept out of recents.
     */
    private class FingerprintLaunchTask implements Runnable {

        @Override
        public void run() {
            Intent intent = new Intent(mContext, FingerprintActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            mContext.startActivity(intent);
        }
    }

    /**
     * Shows a recommendation for an unlocked package in mRecommondPackages once a pattern or PIN
     * exists and the preferences report it due for today's date. mRecommondPackages must be set
     * first.
     */
    private void checkAndShowNotification(String pkgName) {
        if (isAppLockInitiated() && mRecommondPackages.contains(pkgName) && !mLockPkgs.contains(pkgName)) {
            Calendar calendar = Calendar.getInstance();
            boolean isReadyToShow = LockPreferences.getInstance(mContext).shouldShowRecommend(pkgName,
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
            if (isReadyToShow) {
                RecommendNotifier.showRecommend(mContext, pkgName);
            }
        }
    }

    private boolean isAppLockInitiated() {
        return (mPasswordManager.bHavePatternPwd() || mPasswordManager.isHavePinPwd());
    }


    /**
     * Does nothing while a lock view is up or no password exists. The package is recorded as last
     * locked before posting, so later ticks take the last-locked branch of check instead of asking
     * again.
     */
    public void showLockView(final String pkgname) {
        if (mLockHelper.isShowing()) {
            return;
        }
        if (mPasswordManager.isHavePinPwd() || mPasswordManager.bHavePatternPwd()) {
            mLastLockName = pkgname;
            LockPreferences.getInstance(mContext).saveLastLockPkgName(mLastLockName);
            final Intent intent = new Intent();
            intent.putExtra("pkgname", pkgname);
            intent.putExtra("appName", getProgramNameByPackageName(pkgname));
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mLockHelper.show(intent, MonitorImpl.this, PasswordManager.getInstance(mContext));
                }
            });
        }
    }

    /**
     * Returns the app label, or null when the package can't be found.
     */
    public String getProgramNameByPackageName(String packageName) {
        try {
            String name = null;
            try {
                synchronized (MonitorImpl.class) {
                    name = mPackageManager.getApplicationLabel(
                            mPackageManager.getApplicationInfo(packageName,
                                    PackageManager.GET_META_DATA)).toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return name;
        } finally {
        }
    }

    /**
     * Returns the top task from a one-entry query, or null when the list is empty or the call
     * throws.
     */
    public ActivityManager.RunningTaskInfo getRunningTaskInfo() {
        try {
            List<ActivityManager.RunningTaskInfo> list = mActivityManager.getRunningTasks(1);
            if (list != null && list.size() > 0) {
                return list.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @TargetApi (21)
    private String getProcessNew1() throws Exception {
        String topActivity = "";
        UsageStatsManager sUsageStatsManager = (UsageStatsManager) mContext.getSystemService("usagestats");
        long ts = System.currentTimeMillis();
        UsageEvents.Event event = new UsageEvents.Event();
        UsageEvents queryEvents = sUsageStatsManager.queryEvents(ts - 1000 * 60 * 60 * 5, ts);
        while (queryEvents.hasNextEvent()) {
            queryEvents.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                topActivity = event.getPackageName();
            }
        }
        mCurrentClassName = event.getClassName();
        return topActivity;
    }

    @TargetApi (21)
    private String getProcessNew() throws Exception {
        long time = System.currentTimeMillis();
        if (mUsage == null)
            mUsage = (UsageStatsManager) mContext.getSystemService("usagestats");

        // The window starts at the last foreground event, or one minute back on the first call or
        // when that stamp is not before now, and ends 2.5 s ahead. Example: a last event 1000 ms
        // ago gives [now-1000, now+2500].
        long lastEventTime = (!(mLastEventTime != -1 && mLastEventTime < time)) ? time - (1000 * 60) : mLastEventTime;
        if (mEvent == null)
            mEvent = new UsageEvents.Event();

        UsageEvents usageEvents = mUsage.queryEvents(lastEventTime, time + (1000 * 5 / 2));
        while (usageEvents.hasNextEvent()) {
            usageEvents.getNextEvent(mEvent);
            if (mEvent.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                // The latest foreground event in the window wins.
                pkgname = mEvent.getPackageName();
                mCurrentClassName = mEvent.getClassName();
                mLastEventTime = mEvent.getTimeStamp();
            }
        }
        return pkgname;
    }

    @Override
    public void addLock(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        if (mLockPkgs != null) {
            synchronized (mLock) {
                mLockPkgs.add(pkg);
            }
        }
    }

    @Override
    public void removeLock(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        if (mLockPkgs != null) {
            synchronized (mLock) {
                mLockPkgs.remove(pkg);
            }
        }
    }

    @Override
    public void close() {
        removeAlarm();
    }

    @Override
    public void open() {
        setAlarm(mAlartInternalMillions);
    }

    /**
     * Runs after a successful unlock. It cancels the pending fingerprint launch, notifies the
     * listener and adds the package to the screen-lock list. Both collections and the unlocked
     * name are then persisted.
     */
    public void unlock(final String pkgNmae) {
        if (TextUtils.isEmpty(pkgNmae)) {
            return;
        }
        if (mOnUnlockListener != null) {
            removeFingerPrintRunnable();
            mOnUnlockListener.onUnlock();

        }

        mScreenLockPkg.add(pkgNmae);
        // mWaitTime is positive only in grace-period mode, so only then is the unlock time
        // stamped.
        if (mWaitTime > 0 && mAllowShortExitPkg != null) {
            mAllowShortExitPkg.put(pkgNmae, SystemClock.elapsedRealtime());
        }
        mLockHelper.release();

        LockPreferences.getInstance(mContext).saveLastUnlockPkgName(pkgNmae);
        LockPreferences.getInstance(mContext).saveScreenLockPkgs(mScreenLockPkg);
        LockPreferences.getInstance(mContext).saveAllowShortExitPkgs(mAllowShortExitPkg);
        mLastUnlockPkgName = pkgNmae;
    }

    @Override
    public void onExitTimeChange() {
        initExitTime();
        setAlarm(mAlartInternalMillions);
    }


    @Override
    public void setExitTime(long exitTime) {
    }

    /**
     * Picks one of three modes from the stored exit time. Positive sets a per-app grace period of
     * that many ms and drops the stored screen-lock list. Zero locks every time and clears both
     * collections. Negative turns on screen-off mode. Example: 60000 gives mWaitTime 60000 with
     * bScreenOffMode false.
     */
    private void initExitTime() {
        bScreenOffMode = false;
        mWaitTime = -1;
        bInExitTime = false;
        long exitTime = LockPreferences.getInstance(mContext).getExitTime();
        if (exitTime > 0) {
            mWaitTime = LockPreferences.getInstance(mContext).getExitTime();
            if (mAllowShortExitPkg == null) {
                mAllowShortExitPkg = new ArrayMap<>();
            }
            LockPreferences.getInstance(mContext).saveScreenLockPkgs(null);
        } else if (exitTime == 0) {
            mWaitTime = 0;
            if (mAllowShortExitPkg != null)
                mAllowShortExitPkg.clear();
            if (mScreenLockPkg != null)
                mScreenLockPkg.clear();
            LockPreferences.getInstance(mContext).saveScreenLockPkgs(null);
            LockPreferences.getInstance(mContext).saveAllowShortExitPkgs(null);
        } else {
            bScreenOffMode = true;
            if (mAllowShortExitPkg != null)
                mAllowShortExitPkg.clear();
            if (mScreenLockPkg != null)
                mScreenLockPkg.clear();
            LockPreferences.getInstance(mContext).saveAllowShortExitPkgs(null);
        }
    }

    /**
     * Clears the screen-lock list in memory and storage, but only when a top task can be read.
     */
    public void closeUiProcess() {
        ActivityManager.RunningTaskInfo taskInfo = getRunningTaskInfo();
        if (taskInfo == null) {
            return;
        }
        ComponentName running = taskInfo.topActivity;
        if (running == null) {
            return;
        }
        mScreenLockPkg.clear();
        LockPreferences.getInstance(mContext).saveScreenLockPkgs(null);
    }

    /**
     * Posted to the main looper, where the view lives. The unlock listener is notified before the
     * view is hidden.
     */
    public void removeView() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnUnlockListener != null) {
                    removeFingerPrintRunnable();
                    mOnUnlockListener.onUnlock();
                }
                mLockHelper.hideLockView();
            }
        });
    }

    @Override
    public void onScreenOpen() {

    }

    /**
     * Hides the lock view and forgets the last locked and unlocked names, so the next check treats
     * the front app afresh.
     */
    @Override
    public void onScreenClose() {
        try {
            if (mLockHelper != null) {
                removeView();
                mLastLockName = "";
                LockPreferences.getInstance(mContext).saveLastLockPkgName("");
                mLastUnlockPkgName = "";
                LockPreferences.getInstance(mContext).saveLastUnlockPkgName("");
            }
        } catch (Exception e) {

        }

    }

    /**
     * Ignored before onCreate. The booster key stops polling when true and restarts it only if app
     * lock is on. The two switch keys update the cached flags, and polling runs only when both are
     * true. Boolean.valueOf yields false for null or any text other than "true", ignoring case.
     */
    public void onSettingChange(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (key.equals("exitTime") && bCreate) {
            onExitTimeChange();
        } else if (key.equals("super_booster_superOpen") && bCreate) {
            if (Boolean.valueOf(value)) {
                MonitorImpl.getIns().close();
            } else {
                if (LockPreferences.getInstance(mContext).isAppLockOpen()) {
                    MonitorImpl.getIns().open();
                }
            }

        } else if ((key.equals("bOpen") || key.equals("bCheckOpen")) && bCreate) {
            if (key.equals("bOpen")) {
                bApplockOpen = Boolean.valueOf(value);
            } else {
                bApplockCheckOpen = Boolean.valueOf(value);
            }
            if (bApplockOpen && bApplockCheckOpen) {
                MonitorImpl.getIns().open();
            } else {
                MonitorImpl.getIns().close();
            }
        }
    }

    public void setOnUnlockListener(UnlockListener onUnlockListener) {
        this.mOnUnlockListener = onUnlockListener;
    }

    private AdMessenger adMessenger;

    private static final int FINGER_CLOSE_DELAY = 200;

    public interface UnlockListener {
        void onUnlock();
    }

    public UnlockListener mOnUnlockListener;

    public AdMessenger getAdMessenger() {
        return adMessenger;
    }

    public void setAdMessenger(AdMessenger adMessenger) {
        this.adMessenger = adMessenger;
    }

    /**
     * A single shared runnable, so one removeCallbacks cancels every pending launch.
     */
    private Runnable mFingerPrintRunnable = new FingerprintLaunchTask();

    public void removeFingerPrintRunnable() {
        if (mFingerPrintRunnable != null) {
            mHandler.removeCallbacks(mFingerPrintRunnable);
        }
    }
}
