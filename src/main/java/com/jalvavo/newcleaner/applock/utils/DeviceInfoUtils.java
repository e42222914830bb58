/*
 * Static accessors for device and app details, such as Build fields, locale language, screen
 * metrics, network type, Android ID and the current process name. getAppVersion, getAppVersionCode
 * and getOsName return hard-coded values. getImei and getMacAddress always return an empty string.
 * Each method works alone, needs no setup and keeps no state.
 */
package com.jalvavo.newcleaner.applock.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.util.UUID;

public class DeviceInfoUtils {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getLanguage(Context context) {
        // Gives the language code of the configuration's primary locale, for example "en".
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * Hard-coded, not read from the installed package, so it will not follow the package's real
     * version.
     */
    public static String getAppVersion() {
        return "1.0.8.108";
    }

    public static int getAppVersionCode() {
        return 1008108;
    }

    public static String getImei(Context context) {
        return "";
    }

    public static String getDeviceModel(Context context) {
        return android.os.Build.MODEL;
    }

    public static String randomUuid() {
        return UUID.randomUUID().toString();
    }

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    public static String getSdkVersion() {
        // Build.VERSION.SDK is the API level as a string, while getSdkInt returns it as an int.
        return Build.VERSION.SDK;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getBuildDisplay() {
        return Build.DISPLAY;
    }

    public static String getScreenInfo(Context context) {
        // Uses Display.getMetrics, which can report less than the physical panel size. The result
        // looks like "density:2.0,width:1080,height:1920".
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        return "density:"+dm.density+",width:"+dm.widthPixels+",height:"+dm.heightPixels;
    }

    public static String getOsName() {
        return "Android";
    }

    public static String getMacAddress(Context context) {
        return "";
    }

    public static String getNetworkStatus(Context context) {
        return NetStatusWatcher.getInstance(context).getNetworkType();
    }

    public static boolean isPackageInstalled(Context context, String pkg) {
        // A null or empty package name returns false without asking the package manager.
        if (TextUtils.isEmpty(pkg)) return false;
        try {
            // The returned gids are ignored. The call only serves to throw NameNotFoundException
            // when the package is not installed.
            context.getPackageManager().getPackageGids(pkg);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static final String BRAND_SAMSUNG = "samsung";

    public static boolean isSamsung() {
        // A case-sensitive match against Build.BRAND.
        return BRAND_SAMSUNG.equals(Build.BRAND);
    }

    public static String getAndroidId(Context context) {
        // "android_id" is the Settings.Secure.ANDROID_ID key. A null value becomes "unknown".
        String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        return androidId == null ? "unknown" : androidId;
    }
    public static String getProcessName(Context context) {
        try {
            int pid = android.os.Process.myPid();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Scans running processes for this process's pid. If there is no match, or any
            // exception occurs, such as a null process list, it returns an empty string.
            for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
