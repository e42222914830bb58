/*
 * Static helpers for the notification-cleaning feature. They query the package and activity
 * managers (installed packages, running services and processes, foreground state), and they build
 * and start intents for the store, the browser, the share sheet, launchers, the home screen and
 * several system settings pages. Many launch helpers catch exceptions and either print them or
 * fall back to a second intent. shareContent, openOverlayPermissionSettings, launchPackage and
 * openOtherAppMain let start failures reach the caller. The only shared mutable state is the
 * static applockDrawables list, which the set, get and clear helpers operate on. The date helpers
 * all use the dd-MM-yyyy pattern and use "-1" as the marker for no date.
 */
package com.jalvavo.newcleaner.notifyclean.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.TouchDelegate;
import android.view.View;

import com.jalvavo.basemodule.log.LogUtils;
import com.jalvavo.newcleaner.MyApplication;
import com.jalvavo.newcleaner.notifyclean.modle.CleanPreferences;
import com.jalvavo.newcleaner.notifyclean.NotifyConstants;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 应用层面的工具类 contains Android app relate functions
 */
public class AppUtils {

    /**
     * Prefix for store detail-page URLs; a package name is appended after id=.
     */
    public static final String GOOGLE_PLAY_URL_PREFIX = "https://play.google.com/store/apps/details?id=";

    public static final String CLEANER_PACKAGE_NAME = "team.ultraapp.cleaner.booster.master";

    public static final String RATE_URL = "http://goo.gl/Z85PDl";

    /**
     * Package name of the store app: openInPlayStore and openInPlayStoreFallback check that it is
     * installed and pin their VIEW intent to it.
     */
    public static final String GOOGLE_PLAY_PACKAGE = "com.android.vending";

    /**
     * Extra keys set by goToMainPage and openOtherAppMain: the first is always put as true, and
     * the second carries the calling activity's fully qualified class name.
     */
    public static final String EXTRA_GO_BACK_TO_MAIN = "if_go_back_to_main_from_functions";
    public static final String EXTRA_ACTIVITY_CLASS_NAME = "activity_class_name";

    private static final String SETTINGS_PACKAGE = "com.android.settings";

    /**
     * Same string as Intent.ACTION_VIEW; the store and browser helpers build their intents with
     * it.
     */
    private static final String ACTION_VIEW_NAME = "android.intent.action.VIEW";

    private static final String USAGE_ACCESS_ACTIVITY = SETTINGS_PACKAGE + ".Settings$UsageAccessSettingsActivity";

    private static String TAG = "AppUtils";


    /**
     * @return 查看包是否已经安装 check if the package is installed
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        // Stays null when getPackageInfo throws NameNotFoundException, so an unknown package gives
        // false instead of an exception; flags 0 request no extra package details.
        PackageInfo pkgInfo = null;
        try {
            pkgInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.w(TAG, packageName + " NameNotFound");
        }
        return pkgInfo != null;
    }

    /**
     * 服务是否还在运行 check if the service is running
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass, int pid) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service rather than a capped number; a null
        // list is treated as "not running".
        List<ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(Integer.MAX_VALUE);
        if (runningServices == null) {
            return false;
        }

        ComponentName componentName = new ComponentName(context, serviceClass);
        for (ActivityManager.RunningServiceInfo service : runningServices) {
            // Both the component and the pid must match, so the same service running in another
            // process, or restarted under a new pid, gives false.
            if (service.service.equals(componentName) && service.pid == pid) {
                return true;
            }
        }
        return false;
    }

    /**
     * 在播放商店中打开 open in play store
     */
    public static void openInPlayStore(Context context, String url, String referrer) {
        // Tries the store app first and falls back to a plain browser VIEW of the same url when
        // the store is not installed or its activity cannot be started.
        if (isPackageInstalled(context, GOOGLE_PLAY_PACKAGE)) {
            Intent intent = null;
            intent = new Intent(ACTION_VIEW_NAME, Uri.parse(url));
            // setPackage limits resolution to the store app, so no chooser is shown and other
            // handlers of the URL are not considered.
            intent.setPackage(GOOGLE_PLAY_PACKAGE);
            // NEW_TASK lets this start from a non-Activity context such as a service or the
            // application context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                openInBrowser(context, url);
            }
        } else {
            openInBrowser(context, url);
        }
    }

    /**
     * 在浏览器中打开 geturl
     */
    public static void openInBrowser(Context context, String url) {
        try {
            // No package is set, so the system picks any handler for the URI; a failure, including
            // having no handler at all, is only printed and nothing else happens.
            Intent browser = new Intent(ACTION_VIEW_NAME, Uri.parse(url));
            browser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(browser);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开分享 open the share window
     *
     * @param text    content of share
     * @param image   image uri
     */
    public static void shareContent(Context context, String text, Uri image) {
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);

        // With an image the intent carries it as EXTRA_STREAM with an image MIME type and also
        // copies the text into the sms_body extra; without one it is a plain-text share.
        // EXTRA_TEXT is set in both cases.
        if (image != null) {
            shareIntent.putExtra(Intent.EXTRA_STREAM, image);
            shareIntent.setType("image/*");
            shareIntent.putExtra("sms_body", text);
        } else {
            shareIntent.setType("text/plain");
        }

        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Starts the send intent directly, without a chooser and without a catch, so an
        // ActivityNotFoundException reaches the caller.
        context.startActivity(shareIntent);
    }

    /**
     * @return 应用是否在前台 is app in the foreground
     */
    public static boolean isAppInForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Only the process whose name equals the package name counts, so secondary processes
            // such as pkg:remote are ignored; that process must also have IMPORTANCE_FOREGROUND.
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && appProcess.processName.equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 关通知栏 close or open the statusbar
     *
     * @param action  open or close strings
     */
    public static void toggleStatusBar(Context context, String action) {
        int currentapiVersion = Build.VERSION.SDK_INT;
        try {
            // Reaches the status bar through reflection on the StatusBarManager class; any failure
            // (class or method not found, a permission error, an invoke error) is caught and
            // printed, so callers never see an exception.
            Object statusBarService = context.getSystemService("statusbar");
            Class<?> statusBarManager = Class.forName("android.app.StatusBarManager");
            Method method = null;
            if (null == statusBarService) {
                return;
            }
            // API 16 and below use expand/collapse, later versions use
            // expandNotificationsPanel/collapsePanels. On the older path any action other than
            // "open" collapses.
            if (currentapiVersion <= 16) {
                if (action.equals("open")) {
                    method = statusBarManager.getMethod("expand");
                } else {
                    method = statusBarManager.getMethod("collapse");
                }
            } else {
                if ("open".equals(action)) {
                    method = statusBarManager.getMethod("expandNotificationsPanel");
                } else if ("close".equals(action)) {
                    method = statusBarManager.getMethod("collapsePanels");
                }
            }
            method.setAccessible(true);
            method.invoke(statusBarService);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Safely decode bitmap resource
     *
     * @return the decoded bitmap
     */
    public static Bitmap decodeBitmapSafely(Context context, int resourcesId) {
        Bitmap decodedBitmap = null;
        try {
            // decodeResource can also return null, for example for a resource that is not a
            // bitmap; that null is returned unchanged.
            decodedBitmap = BitmapFactory.decodeResource(context.getResources(), resourcesId);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();

            // After an OutOfMemoryError the decode is retried once with inSampleSize 2, which
            // halves width and height: a 1000x800 resource comes back as 500x400, using about a
            // quarter of the memory. If the retry fails too, the result is null.
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 2;
                decodedBitmap = BitmapFactory.decodeResource(context.getResources(), resourcesId, options);
            } catch (Throwable th) {
                decodedBitmap = null;
            }
        }

        return decodedBitmap;
    }

    /**
     * @param dp      dp convert to px
     */
    public static int dpToPx(Context context, int dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 1.5 gives
        // 15.5, which becomes 15; 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, which becomes 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * @return Android 5.0 or later.
     */
    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * @return Android 4.4 或更新的版本 Android 4.4 or later.
     */
    public static boolean isKitKatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * @return the package icon.
     */
    public static Drawable getAppIcon(Context context, String packageName) {
        Drawable d = null;
        final PackageManager packageManager = context.getPackageManager();
        try {
            // Any failure, such as an unknown package, is printed and leaves d null, so callers
            // must handle a null icon.
            d = packageManager.getApplicationIcon(packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return d;
    }

    /**
     * 获取程序图标的bitmap，普通方法
     */
    public static Bitmap getAppIconBitmap(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        try {
            // Looks up the ApplicationInfo first, then loads its icon; an unknown package throws
            // and returns null through the catch.
            ApplicationInfo applicationInfo = packageManager.getPackageInfo(packageName, 0).applicationInfo;
            Drawable icon = packageManager.getApplicationIcon(applicationInfo);
            // The cast only works for BitmapDrawable icons; other drawable types throw
            // ClassCastException, which the catch turns into a null result.
            return ((BitmapDrawable) icon).getBitmap();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @param packageName 运行程序的packagename intent to launch the launcher activity of the applications
     */
    public static void launchLauncherActivity(Context context, String packageName) {
        try {
            PackageInfo info = null;
            info = context.getPackageManager().getPackageInfo(packageName, 0);
            if (info == null) {
                return;
            }
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setPackage(info.packageName);
            // Resolves the package's launcher activities; only the first entry is started, and an
            // empty list starts nothing.
            List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(intent, 0);
            if (resolveInfoList == null) {
                return;
            }
            Iterator<ResolveInfo> iterator = resolveInfoList.iterator();
            if (iterator.hasNext()) {
                ResolveInfo resolveInfo = iterator.next();
                if (resolveInfo != null) {
                    String pkgName = resolveInfo.activityInfo.packageName;
                    String className = resolveInfo.activityInfo.name;
                    Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
                    launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // An explicit component targets that exact activity, and NEW_TASK allows a
                    // non-Activity context; any exception, including an unknown package, is
                    // printed and ignored.
                    ComponentName comp = new ComponentName(pkgName, className);
                    launcherIntent.setComponent(comp);
                    context.startActivity(launcherIntent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @return 是否有手机功能 if the phone supports phone feature.
     */
    public static boolean hasTelephonyFeature(Context context) {
        PackageManager pm = context.getPackageManager();
        if (pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            return true;
        }
        return false;
    }

    /**
     * @return 包名是否有效 if the package name is valid
     */
    public static boolean isPackageValid(String packageName, Context context) {
        // Starts false for a null or empty name. getPackageGids throws for a package that is not
        // installed, which also gives false, so only a non-empty installed package returns true.
        boolean valid = !TextUtils.isEmpty(packageName);
        try {
            PackageManager pm = context.getPackageManager();
            pm.getPackageGids(packageName);
        } catch (Exception e) {
            valid = false;
        }
        return valid;
    }

    /**
     * 退到首页如果未锁屏 go to the main page if the keyguard is not locked, then finish the activity
     */
    public static void exitToMainIfUnlocked(final Activity activity) {
        KeyguardManager myKM = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        // The main page opens only when the keyguard is not restricting input; the activity is
        // finished in both cases.
        if (!myKM.inKeyguardRestrictedInputMode()) {
            goToMainPage(activity);
        }
        activity.finish();
    }

    public static void goToMainPage(Activity activity) {
        try {
            // First tries a VIEW intent on a custom-scheme URI. If nothing handles it, it retries
            // with an implicit intent whose action is a class-name string. If that also fails, it
            // finishes the calling activity. Both intents carry the same two extras.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("booster://com.zalvilor.security/page_main"));
            intent.putExtra(EXTRA_GO_BACK_TO_MAIN, true);
            intent.putExtra(EXTRA_ACTIVITY_CLASS_NAME, activity.getClass().getName());

            LogUtils.d2("GoMain", "className111===" + activity.getClass().getName());
            activity.startActivity(intent);
        } catch (Exception e) {
            try {
                Intent launchIntent = new Intent();

                launchIntent.setAction("com.tcl.security.MainActivity");
                launchIntent.putExtra(EXTRA_GO_BACK_TO_MAIN, true);
                launchIntent.putExtra(EXTRA_ACTIVITY_CLASS_NAME, activity.getClass().getName());

                LogUtils.d2("GoMain", "className222===" + activity.getClass().getName());
                activity.startActivity(launchIntent);
            } catch (Exception ee) {
                activity.finish();
            }
        }
    }

    public static void goToHomeScreen(Context context) {
        try {
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            // NEW_TASK is added only for non-Activity contexts, which cannot start an activity
            // without it; an Activity starts home in its usual way.
            if (!(context instanceof Activity)) {
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(homeIntent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否需要允许清理
     * 点击进入允许使用界面
     */
    public static boolean needsNotificationAccess(Context mContext) {
        boolean cleanEnabled = CleanPreferences.isCleanEnabled(mContext);
        boolean listenerDisabled = !isNotificationListenerEnabled(mContext);
        // Always false before KitKat. From KitKat on it is true when the clean preference is off
        // or the listener is not enabled: with cleaning enabled and the listener enabled it gives
        // false, and with cleaning enabled but the listener missing it gives true.
        return isKitKatOrLater() && (!cleanEnabled || listenerDisabled);
    }

    /**
     * Shared static list; getApplockDrawables hands out this same instance, so callers see later
     * set and clear calls and can change its contents.
     */
    public static List<Drawable> applockDrawables = new ArrayList<>();

    /**
     * 设置applock的图标
     */
    public static void setApplockDrawables(Context context, List<Drawable> drawables) {
        // Clears before adding, so the list holds only the latest set; passing this same list as
        // drawables leaves it empty, because it is cleared before addAll reads it.
        applockDrawables.clear();
        applockDrawables.addAll(drawables);
        LogUtils.i(TAG, "==alpha2==setApplockDrawables" + applockDrawables.size());
    }

    /**
     * 获取applock的图标
     */
    public static List<Drawable> getApplockDrawables(Context context) {
        LogUtils.i(TAG, "==alpha2==getApplockDrawables" + applockDrawables.size());
        return applockDrawables;
    }

    /**
     * 清除applock的图标
     */
    public static void clearApplockDrawables() {
        applockDrawables.clear();
    }

    public static boolean isNotificationListenerEnabled(Context context) {

        String pkgName = context.getPackageName();
        // The secure setting lists the enabled listener components as flattened names separated by
        // colons. Any occurrence of this app's package name in that string counts as enabled, and
        // a null setting means none is enabled.
        String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        if (flat != null) {

            return flat.contains(pkgName);

        }

        return false;

    }

    //系统级别权限开启
    public static boolean openAccessibilitySettings(Context context) {
        try {
            Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            // EXCLUDE_FROM_RECENTS with NEW_DOCUMENT keeps the settings screen out of recents and
            // opens it as its own document.
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                    | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            // Below Lollipop the application context is used instead, which needs NEW_TASK;
            // CLEAR_TASK clears any existing task that the screen would join.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                context = context.getApplicationContext();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }

            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            // Fallback to the settings activity if the accessibility settings page is missing.
            try {
                Intent intent = new Intent();

                intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                        | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                // Explicit settings component used when the action has no handler. Only
                // ActivityNotFoundException reaches this fallback, and false is returned only when
                // this second start also fails; other exceptions from the first start reach the
                // caller.
                intent.setComponent(new ComponentName(
                        "com.android.settings",
                        "com.android.settings.Settings$AccessibilitySettingsActivity"));
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    context = context.getApplicationContext();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }

                context.startActivity(intent);
                return true;
            } catch (Exception e2) {
                e2.printStackTrace();
                return false;
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public static void openOverlayPermissionSettings(Activity activity) {
        // The package: URI opens the overlay permission page for this app directly. It needs API
        // 23, and start failures are not caught.
        Intent guidePermissionIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(guidePermissionIntent);
    }

    public static void openNotificationListenerSettings(Context context) {
        try {
            // Opens the system list of notification listeners, where
            // isNotificationListenerEnabled's setting is changed; failures are only printed.
            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                    | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openUsageAccessSettings(Context context) {
        try {
            // Opens the usage-access settings list with the same recents and document flags; a
            // missing screen is printed and ignored.
            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                    | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openInPlayStoreFallback(Context context, String url) {
        // Same flow as openInPlayStore, taking only a url: the store app when installed and
        // startable, otherwise the browser; openSuperCleaner uses it for its store fallback.
        if (isPackageInstalled(context, GOOGLE_PLAY_PACKAGE)) {
            Intent intent = null;
            intent = new Intent(ACTION_VIEW_NAME, Uri.parse(url));
            intent.setPackage(GOOGLE_PLAY_PACKAGE);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                openInBrowser(context, url);
            }
        } else {
            openInBrowser(context, url);
        }
    }

    public static void launchPackage(String pkg, Context context) {
        PackageInfo info = null;
        try {
            // An unknown package is printed and leaves info null, so the method returns without
            // starting anything.
            info = context.getPackageManager().getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (info == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(info.packageName);
        // No NEW_TASK flag is set and startActivity is not wrapped in a try, so context should be
        // an Activity and start failures reach the caller; only the first launcher activity found
        // is used.
        List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(intent, 0);
        Iterator<ResolveInfo> iterator = resolveInfoList.iterator();
        ResolveInfo resolveInfo = iterator.hasNext() ? iterator.next() : null;
        if (resolveInfo != null) {
            String packagename = resolveInfo.activityInfo.packageName;
            String className = resolveInfo.activityInfo.name;
            Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
            launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            ComponentName cn = new ComponentName(packagename, className);

            launcherIntent.setComponent(cn);
            context.startActivity(launcherIntent);
        }
    }

    public static boolean isCheckedToday(Context context) {
        Calendar calendar = Calendar.getInstance();
        // Today is formatted with dd-MM-yyyy in the default time zone, so the result is true only
        // when the stored string matches that exact day; a value stored on the previous day
        // differs and gives false.
        SimpleDateFormat formater = new SimpleDateFormat("dd-MM-yyyy");
        String date = formater.format(calendar.getTime());
        String lastDate = CleanPreferences.getLastCheckDate(context);
        // "-1" is the marker formatDate returns for time 0, so a stored "-1" is read as never
        // checked.
        if (lastDate.equals("-1")) {
            return false;
        } else {
            if (date.equals(lastDate)) {
                return true;
            } else {
                return false;
            }
        }
    }

    public static String getTodayDate() {
        Calendar calendar = Calendar.getInstance();
        // Same pattern as isCheckedToday and formatDate, so the strings it returns compare equal
        // with theirs for the same day.
        SimpleDateFormat formater = new SimpleDateFormat("dd-MM-yyyy");
        String date = formater.format(calendar.getTime());
        return date;
    }

    public static String formatDate(final long iTime) {
        String date;
        // Time 0 maps to "-1", the never-checked marker that isCheckedToday recognises; any other
        // value is treated as epoch milliseconds and formatted in the default time zone.
        if (iTime == 0) {
            date = "-1";
            return date;
        }
        SimpleDateFormat formater = new SimpleDateFormat("dd-MM-yyyy");
        date = formater.format(new Date(iTime));
        return date;
    }

    public static void openOtherAppMain(Activity activity, boolean postGmail) {
        // Does nothing unless there is an activity and postGmail is true.
        if (activity == null || !postGmail) {
            return;
        }
        Intent intent = new Intent();
        // Explicit component in another package with three extras. If it is not installed,
        // startActivity throws to the caller.
        intent.setClassName("com.jalvavo.antivirus.applock.wifi", "com.tcl.security.MainActivity");
        intent.putExtra(NotifyConstants.EXTRA_RETURN_FLAG, true);
        intent.putExtra(AppUtils.EXTRA_GO_BACK_TO_MAIN, true);
        intent.putExtra(AppUtils.EXTRA_ACTIVITY_CLASS_NAME, activity.getClass().getName());
        activity.startActivity(intent);
    }

    public static void expandTouchArea(final View bigView, final View smallView, final int expandDp) {
        if (smallView == null || bigView == null) {
            return;
        }
        // Posted to the view's queue so it runs after layout, when getHitRect returns real bounds;
        // run earlier, the rect could still be empty.
        smallView.post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                bigView.getHitRect(bounds);
                // A negative inset grows the rect: expandDp 10 at density 2 gives a delta of -20,
                // so a 100x50 hit rect becomes 140x90.
                int delTa = -dpToPx(bigView.getContext(), expandDp);
                bounds.inset(delTa, delTa);
                // getHitRect gives bounds in bigView's parent coordinates, and a TouchDelegate
                // reads its bounds in the coordinates of the view it is set on, so smallView
                // should be bigView's parent for touches to map correctly.
                TouchDelegate touchDelegate = new TouchDelegate(bounds, bigView);
                smallView.setTouchDelegate(touchDelegate);
            }
        });
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean startActivitySafely(Context context, Intent localIntent) {
        boolean isActionOpSuccess = false;
        try {
            // Any exception, not only ActivityNotFoundException, is caught and reported as false;
            // true means startActivity returned without throwing.
            context.startActivity(localIntent);
            isActionOpSuccess = true;
        } catch (Exception localException) {
            LogUtils.e2("Exception", "ActivityNotFoundException");
            isActionOpSuccess = false;
        }
        return isActionOpSuccess;
    }

    public static int openSuperCleaner(Context context) {

        // Returns 1 when the explicit activity starts, and 2 when that fails and the package's
        // launch intent is used instead. It returns 3 when it falls back to the store URL, either
        // because the package is missing or because it has no launch intent.
        if (isPackageInstalled(context, "com.apps.go.clean.boost.master")) {
            Intent intent = new Intent();
            intent.setClassName("com.apps.go.clean.boost.master", "com.clean.spaceplus.junk.JunkActivity");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory("android.intent.category.DEFAULT");
            intent.putExtra("new_page_entry__", "securitycallupjunkclean");
            intent.putExtra("new_fun_entry__", "21");
            intent.putExtra("new_back_key__", "com.zalvilor.clean.activity.CleanActivity");

            try {
                context.startActivity(intent);
                return 1;
            } catch (Exception e) {
                LogUtils.e2("Clean", e.getMessage());
                // The fallback launch intent gets the same three extras. Its startActivity is not
                // caught, so a failure there reaches the caller.
                intent = context.getPackageManager().getLaunchIntentForPackage("com.apps.go.clean.boost.master");
                if (intent != null) {
                    intent.putExtra("new_page_entry__", "securitycallupjunkclean");
                    intent.putExtra("new_fun_entry__", "21");
                    intent.putExtra("new_back_key__", "com.zalvilor.clean.activity.CleanActivity");
                    context.startActivity(intent);

                    return 2;
                } else {
                    LogUtils.e2("Clean", "can not get intent: com.apps.go.clean.boost.master");
                    String url = "https://play.google.com/store/apps/details?id=com.apps.go.clean.boost.master&referrer=utm_source%3DClean_Result";
                    openInPlayStoreFallback(context, url);

                    return 3;
                }
            }
        } else {
            LogUtils.w("Clean", " SuperClean can not installed. ");

            String url = "https://play.google.com/store/apps/details?id=com.apps.go.clean.boost.master&referrer=utm_source%3DClean_Result";
            openInPlayStoreFallback(context, url);

            return 3;
        }
    }

    public static String getCurrentProcessName() {
        String currentProcName = "";
        try {
            int pid = android.os.Process.myPid();
            // Uses the application instance, not a passed Context. If no process has this pid, or
            // the lookup throws (including iterating a null process list), the result is the empty
            // string.
            ActivityManager manager = (ActivityManager) MyApplication.Companion.getCurrentInstance().getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
                if (processInfo.pid == pid) {
                    return processInfo.processName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentProcName;
    }

    /**
     * Always false; the context is not read.
     */
    public static boolean isFeatureDisabled(Context context) {
        return false;
    }

    /**
     * Always false; the context is not read.
     */
    public static boolean isPowerSaveMode(Context context) {
        return false;
    }
}
