/*
 * Collects device, app, network and locale facts from Android system APIs, reflection and shell
 * commands, and opens store or browser pages. Most getters stand alone and turn a missing value
 * into NULL_STR. initBaseJson calls many of them once to fill a static JSON object.
 * getRepoBaseJson builds that object lazily under a lock and hands each caller its own copy.
 * getAdvertisingID fetches the advertising id on a background thread and stores it in the GAID
 * shared preference, which getRepoBaseJson later reads to replace a gaid that is still the
 * placeholder.
 */
package com.zalvilor.ownadsdk.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.zalvilor.ownadsdk.devices.AdvertisingIdHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工具类,包括一些公共的工具方法
 */
public class Tools {

    /**
     * 为空时替代的默认字符串
     */
    public static final String NULL_STR = "NIL";

    /**
     * 获取手机的具体型号
     *
     */
    public static String getPhoneUA() {
        // Build.MODEL is read as it stands; only an empty or null value becomes NULL_STR.
        return TextUtils.isEmpty(Build.MODEL) ? NULL_STR : Build.MODEL;
    }

    /**
     * 获取手机品牌
     *
     */
    public static String getBrand() {
        return TextUtils.isEmpty(Build.BRAND) ? NULL_STR : Build.BRAND;
    }

    /**
     * 获取手机厂商
     *
     */
    public static String getProduct() {
        // Reports Build.MANUFACTURER, not Build.PRODUCT, so the "brand" field built in
        // initBaseJson carries the manufacturer.
        return TextUtils.isEmpty(Build.MANUFACTURER) ? NULL_STR : Build.MANUFACTURER;
    }

    /**
     * 获取用户手机的国家id
     *
     */
    public static String getCountryID() {
        // Locale.getCountry returns an empty string, not NULL_STR, when the default locale has no
        // region.
        return Locale.getDefault().getCountry();
    }

    /**
     * 获取用户手机的国家名称
     *
     */
    public static String getCountryName() {
        return Locale.getDefault().getDisplayCountry();
    }


    /**
     * 获取手机型号
     *
     */
    public static String getPhoneModel() {
        // Unlike getPhoneUA, no NULL_STR substitution is made here, so an empty model comes back
        // as it is.
        return Build.MODEL;
    }

    /**
     * 获取手机系统版本
     *
     */
    public static String getSystemVersion() {
        return TextUtils.isEmpty(Build.VERSION.RELEASE) ? NULL_STR : Build.VERSION.RELEASE;
    }

    /**
     * 获取接入点
     */
    public static String getAccessInfo(Context context) {
        // Starts as NULL_STR so that a missing or unavailable network, or a SecurityException from
        // lacking network-state permission, still yields the placeholder.
        String accessInfo = NULL_STR;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isAvailable()) {
                // The extra info of the active network replaces the placeholder as returned, with
                // no empty check.
                accessInfo = info.getExtraInfo();
            }
        } catch (SecurityException e) {
            L.e(e, "get accessinfo error");
        }
        return accessInfo;
    }

    /**
     * 获取手机的AndroidId
     *
     */
    public static String getAndroidID(Context context) {
        // An empty or null ANDROID_ID gives "" rather than NULL_STR; initBaseJson then maps that
        // "" to "0".
        String androidid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(androidid)) {
            return "";
        } else {
            return TextUtils.isEmpty(androidid) ? NULL_STR : androidid;
        }
    }

    /**
     * 获取手机的序列号,
     *
     */
    public static String getSerialNum() {
        String serial = "";
        try {
            // SystemProperties is reached by reflection, so any failure (class or method missing,
            // access refused) falls into the catch and ends as NULL_STR.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            // The receiver argument is ignored because get is static; "unknown" is returned when
            // the property is unset.
            serial = (String) get.invoke(c, "ro.serialno", "unknown");
        } catch (Exception e) {
            L.e(e, "get serialno error");
        }
        return TextUtils.isEmpty(serial) ? NULL_STR : serial;
    }

    /**
     * 通过wlan0获取mac地址
     *
     */
    public static String getMacByLinuxCode() {
        String macStr = "";
        String line = "";
        try {
            // Only the first line of the command's output is used, trimmed of whitespace; no
            // output or an IOException leaves macStr empty and the method returns NULL_STR.
            Process process = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
            InputStreamReader tmp = new InputStreamReader(process.getInputStream());
            LineNumberReader input = new LineNumberReader(tmp);
            while (null != line) {
                line = input.readLine();
                if (line != null) {
                    macStr = line.trim();// 去空格
                    break;
                }
            }
        } catch (IOException e) {
            L.e(e, "get mac error");
            macStr = "";
        }
        return TextUtils.isEmpty(macStr) ? NULL_STR : macStr;
    }

    /**
     * 获取应用的版本名信息
     *
     */
    public static String getVersionName(Context mContext) {
        String version = null;
        try {
            PackageInfo pinfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            // Joins name and code with a dot, so versionName "2.1" with versionCode 30 gives
            // "2.1.30".
            version = pinfo.versionName + "." + pinfo.versionCode;
        } catch (Exception e) {
            L.e(e, "get versionName error");
            // Any failure, such as the package not being found, reports "0" instead of NULL_STR.
            version = "0";
        }
        return TextUtils.isEmpty(version) ? NULL_STR : version;
    }

    /**
     * 获取用户的应用名信息
     *
     */
    public static String getAppName(Context mContext) {
        String appName = "";
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo packageinfo = pm.getPackageInfo(mContext.getPackageName(), 0);
            // loadLabel gives the label shown to the user, falling back to the package name when
            // the app has no label.
            appName = packageinfo.applicationInfo.loadLabel(mContext.getPackageManager()).toString();
        } catch (Exception e) {
            L.e(e, "get appName error");
        }
        return TextUtils.isEmpty(appName) ? NULL_STR : appName;
    }

    /**
     * 获取本机IP
     *
     */
    public static String getLocalIpAddress() {
        String hostIp = "";
        try {
            Enumeration<NetworkInterface> netInterface = NetworkInterface.getNetworkInterfaces();
            NetworkInterface ni;
            // Every interface and address is visited and each non-loopback one overwrites hostIp,
            // so the last one found wins, IPv4 or IPv6 alike.
            while (netInterface.hasMoreElements()) {
                ni = netInterface.nextElement();
                Enumeration<InetAddress> address = ni.getInetAddresses();
                while (address.hasMoreElements()) {
                    InetAddress ip4 = address.nextElement();
                    if (!ip4.isLoopbackAddress()) {//127.0.0.1
                        hostIp = ip4.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException e) {
            L.e(e, "get local IP address error");
        }
        // A device with only loopback addresses, or a SocketException, yields NULL_STR.
        return TextUtils.isEmpty(hostIp) ? NULL_STR : hostIp;
    }


    /**
     * 判断是否Root
     *
     */
    @SuppressLint("SdCardPath")
    public static boolean isRoot() {
        boolean bool;
        // The su binary must both exist and show an owner execute bit; /system/xbin/su is tried
        // only when /system/bin/su fails the test.
        if (new File("/system/bin/su").exists()
                && isExecutable("/system/bin/su")) {
            bool = true;
        } else {
            bool = (new File("/system/xbin/su").exists() && isExecutable("/system/xbin/su"));
        }
        return bool;
    }

    /**
     * 是否拥有执行权限
     *
     */
    private static boolean isExecutable(String paramString) {
        boolean isRoot;
        Process localProcess = null;
        try {
            // Runs ls -l and inspects only the first output line; the finally block destroys the
            // process whether the check succeeds or throws.
            localProcess = Runtime.getRuntime().exec("ls -l " + paramString);
            BufferedReader localBufferedReader = new BufferedReader(new InputStreamReader(localProcess.getInputStream()));
            String str = localBufferedReader.readLine();
            isRoot = false;
            // In a listing such as "-rwsr-xr-x", index 0 is the file type and index 3 is the owner
            // execute slot, here 's'; lines shorter than 4 characters count as not executable.
            if (str != null && str.length() >= 4) {
                char c = str.charAt(3);
                // 第4位为s或x时表示可执行
                if (c == 's' || c == 'x') {
                    isRoot = true;
                }
            }
            return isRoot;
        } catch (IOException localIOException) {
            L.e(localIOException, "get root info error");
            return false;
        } finally {
            if (localProcess != null)
                localProcess.destroy();
        }
    }

    /**
     * 获取当前的时区偏移
     *
     */
    public static String getCurrentTimeZone() {
        TimeZone timezone = TimeZone.getDefault();
        // getRawOffset leaves out daylight saving, so a zone's standard offset is reported all
        // year.
        return createGmtOffsetString(true, true, timezone.getRawOffset());
    }

    /**
     * offset时间差值字符串
     *
     */
    private static String createGmtOffsetString(boolean includeGmt, boolean includeMinuteSeparator, int offsetMillis) {
        // Works in whole minutes with the sign split off; for -12600000 ms this gives -210, sign
        // '-', 210 minutes, then hours 3 and minutes 30, producing "GMT-03:30".
        int offsetMinutes = offsetMillis / 60000;
        char sign = '+';
        if (offsetMinutes < 0) {
            sign = '-';
            offsetMinutes = -offsetMinutes;
        }
        // Capacity 9 fits the longest usual result, "GMT+hh:mm".
        StringBuilder builder = new StringBuilder(9);
        if (includeGmt) {
            builder.append("GMT");
        }
        builder.append(sign);
        appendNumber(builder, 2, offsetMinutes / 60);
        if (includeMinuteSeparator) {
            builder.append(':');
        }
        appendNumber(builder, 2, offsetMinutes % 60);
        return builder.toString();
    }

    /**
     * 字符串没有长度进行填充
     *
     */
    private static void appendNumber(StringBuilder builder, int count, int value) {
        String string = Integer.toString(value);
        // Pads with leading zeros up to count digits; value 3 with count 2 gives "03", while a
        // value already count digits or longer, such as 123, is appended unpadded.
        for (int i = 0; i < count - string.length(); i++) {
            builder.append('0');
        }
        builder.append(string);
    }

    public static void openStore(Context context, String openUrl, String mApkAppId, String marketPkg) {
        Intent intent = null;
        try {
            // Without an app id nothing opens at all, not even the browser fallback.
            if (TextUtils.isEmpty(mApkAppId)) {
                return;
            }
            String storeUrl = "market://details?id=" + mApkAppId;
            Uri uri = Uri.parse(storeUrl);
            intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(marketPkg)) {
                // When marketPkg is given, only that store app may handle the intent.
                intent.setPackage(marketPkg);
            }
            // NEW_TASK is needed because context may not be an Activity, and starting an activity
            // from such a context requires it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            //没有market的手机，调用以下方法跳转到浏览器处理
            PackageManager pm = context.getPackageManager();
            // Querying first decides whether any app can handle the market link; when none can,
            // openUrl is opened in a browser instead.
            List<ResolveInfo> infos = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (infos != null && infos.size() > 0) {
                context.startActivity(intent);
                L.d("ResolveInfo list size is %1$d",infos.size());
            } else {
                Tools.openBrowser(context, openUrl);
                L.d("storeOpenUrl  list size is null");
            }
        } catch (Exception e) {
            L.e(e);
        }
    }

    public static void openBrowser(Context context, String openUrl) {
        try {
            // A null URL does nothing; a failed launch, such as no app handling the URI, is only
            // logged.
            if (openUrl != null) {
                Intent open_intent = new Intent();
                open_intent.setAction("android.intent.action.VIEW");
                open_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                open_intent.setData(Uri.parse(openUrl));
                context.startActivity(open_intent);
            }
        } catch (Exception e) {
            L.e_r(e, "open broswer error: %1$s",openUrl);
        }
    }

    public static String getAdvertisingID(final Context context) {
        // A one-element array lets the worker thread write a result that the enclosing method can
        // read.
        final String[] advertisingId = {""};
        try {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AdvertisingIdClient.Info adInfo;
                        // getAdvertisingIdInfo blocks and must not run on the main thread, which
                        // is why it runs on a new thread; on any Throwable the helper's cached id
                        // is used instead.
                        adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                        advertisingId[0] = adInfo.getId();
                        // Each path writes its id into the GAID preference, so a later call or
                        // getRepoBaseJson can read it without waiting.
                        SharedPreferenceUtils.addToSharedPreferences(context, "GAID", advertisingId[0]);
                    } catch (Throwable e) {
                        L.e(e, "can not find ad advertisingId");
                        AdvertisingIdHelper.getInstance(context).asyncGetGAId();
                        advertisingId[0] = AdvertisingIdHelper.getInstance(context).getGAId();
                        SharedPreferenceUtils.addToSharedPreferences(context, "GAID", advertisingId[0]);
                    }
                }
            }
            );
            thread.start();
        } catch (Exception e) {
            AdvertisingIdHelper.getInstance(context).asyncGetGAId();
            advertisingId[0] = AdvertisingIdHelper.getInstance(context).getGAId();
            SharedPreferenceUtils.addToSharedPreferences(context, "GAID", advertisingId[0]);
            L.e(e, "can not find ad advertisingId");
        }
        // This check does not wait for the thread, so advertisingId[0] is used only if the thread
        // has already written it; otherwise the value saved by an earlier run, or "", is returned.
        if (TextUtils.isEmpty(advertisingId[0])) {
            return SharedPreferenceUtils.getValueOfSharedPreferences(context, "GAID", "");
        } else {
            return advertisingId[0];
        }
    }

    /**
     * String constant used as the monitor for building baseJson once across threads.
     */
    private static final String lock = "lock";
    /**
     * Shared template of common report fields, built by initBaseJson and replaced when a saved
     * gaid is merged in.
     */
    private static JSONObject baseJson;
    private static Map<String, String> finalDefaultParams;

    /**
     * @description 获取基础info
     */
    public static JSONObject getRepoBaseJson(Context context) {
        // The check is repeated inside the lock so that threads waiting on it do not build the
        // object again after another thread has just done so; an empty object also counts as not
        // built.
        if (baseJson == null || baseJson.length() <= 0) {
            synchronized (lock) {
                if (baseJson == null || baseJson.length() <= 0) {
                    initBaseJson(context);
                }
            }
        }
        // Each caller adds its own "data" array, so each gets its own copy.
        try {
            JSONObject copy = new JSONObject(baseJson.toString());
            // The template may hold NULL_STR for gaid if the advertising id was not ready when it
            // was built; once a saved GAID exists it is put into the copy and the cached template
            // is replaced so that later calls get it directly.
            if (NULL_STR.equals(copy.optString("gaid"))) {
                String gaid = SharedPreferenceUtils.getValueOfSharedPreferences(context, "GAID", "");
                if (!TextUtils.isEmpty(gaid)) {
                    copy.put("gaid", gaid);
                    baseJson = new JSONObject(copy.toString());
                }
            }
            return copy;
        } catch (JSONException e) {
            // On a parse failure the caller receives an empty object rather than null.
            return new JSONObject();
        }
    }

    private static void initBaseJson(Context context) {
        JSONObject mapCommon = new JSONObject();
        try {
            int APP_ID = 0;
            try {
                // Falls back to 0 when APP_CODE is missing, because the default "NIL" fails to
                // parse as an integer.
                APP_ID = Integer.parseInt(SharedPreferenceUtils.getValueOfSharedPreferences(context, "APP_CODE", "NIL"));
            } catch (Exception e) {

            }
            mapCommon.put("appId", APP_ID);
            String aid = Tools.getAndroidID(context);
            mapCommon.put("aid", TextUtils.isEmpty(aid) ? "0" : aid);
            String app_key = "YOUR_APP_KEY";
            mapCommon.put("appkey", app_key);
            String lang = Tools.getLanguage();
            mapCommon.put("language", TextUtils.isEmpty(lang) ? NULL_STR : lang);
            String version_name = Tools.getVersionName(context);
            mapCommon.put("ver", version_name);
            // May trigger the background advertising id lookup; the value here is often a
            // previously saved one or NULL_STR, which getRepoBaseJson later patches.
            String gaid = Tools.getAdvertisingID(context);
            mapCommon.put("gaid", TextUtils.isEmpty(gaid) ? NULL_STR : gaid);

            mapCommon.put("v", "1");
            mapCommon.put("sdktype", 1);
            String netType = NetUtils.getNetType(context);
            mapCommon.put("network", netType);
            String product = Tools.getProduct();
            mapCommon.put("brand", product);
            String phoneUA = Tools.getPhoneUA();
            // The model field joins manufacturer and model with an underscore, for example
            // "maker_model".
            mapCommon.put("model", product + "_" + phoneUA);
            String systemVersion = Tools.getSystemVersion();
            mapCommon.put("osver", systemVersion);
//            版本号
            mapCommon.put("lv", "1.6.2");
            String timeZone = Tools.getCurrentTimeZone();
            mapCommon.put("timezone", TextUtils.isEmpty(timeZone) ? NULL_STR : timeZone);
            // baseJson is assigned only after every field has been put, so a JSONException leaves
            // the previous value in place.
            baseJson = mapCommon;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取TelephonyManager
     *
     * @return TelephonyManager
     */
    public static TelephonyManager getTelephonyManager(Context context) {
        // 读电话信息
        if (context != null && isHavePermission(context, Manifest.permission.READ_PHONE_STATE)) {
            // Returns null when context is null or READ_PHONE_STATE is not held, so callers must
            // check the result.
            return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        } else {
            return null;
        }
    }

    /**
     * 是否授权所需权限
     *
     * @return true:已授权,false:未授权
     */
    public static boolean isHavePermission(Context mContext, String permission) {
        // 检查权限
        if (mContext == null) {
            return false;
        }
        // From API 23 permissions are granted at runtime, so checkSelfPermission must report
        // granted before the calling-or-self check is applied.
        if (Build.VERSION.SDK_INT >= 23) {
            // 判断权限
            int hasPermission = mContext.checkSelfPermission(permission);
            if (PackageManager.PERMISSION_GRANTED != hasPermission) {
                return false;
            }
        }
        return hanPermission(mContext, permission);
    }

    public static boolean hanPermission(Context context, String paramString) {
        // Only PERMISSION_DENIED counts as missing; any other result is treated as granted.
        return context.checkCallingOrSelfPermission(paramString) != PackageManager.PERMISSION_DENIED;
    }

    /**
     * 获取手机语言
     */
    public static String getLanguage() {
        try {
            // The language is the default locale's code, such as "en"; an exception here yields
            // NULL_STR.
            Locale local = Locale.getDefault();
            String language = local.getLanguage();
            return language;
        } catch (Exception e) {
            return Tools.NULL_STR;
        }
    }
}
