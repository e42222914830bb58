/*
 * Gathers a snapshot of device, OS, screen, memory, build-property, location and network details
 * into a DeviceInfo. It saves most single values to shared preferences and the whole object to the
 * cache store. The constructor does all the work synchronously: loadUserAgent creates the
 * DeviceInfo and sets the user agent, collectDeviceInfo fills in the rest, and then the listener
 * is called on the constructing thread. When no user agent is cached, a UserAgentLoader is posted
 * to the SDK handler to write one to preferences. Static reflection helpers let the collector call
 * runtime APIs by name.
 */
package com.evdador.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

/**
 * 采集设备相关属性信息
 */
public class DeviceInfoCollector {


    /**
     * Used for preferences, resources, the location service and the cache store; collectDeviceInfo
     * also reads ADSDK.getContext() for settings, package and window services.
     */
    private final Context context;
    private final DeviceInfoListener listener;
    /**
     * Created by loadUserAgent and then filled in place by collectDeviceInfo.
     */
    private DeviceInfo deviceInfo;
    private String userAgent = null;

    /**
     * Instantiates a new collector and collects the device info.
     *
     * @param listener a {@link DeviceInfoListener} called back when the device info is retrieved.
     */
    public DeviceInfoCollector(Context context, DeviceInfoListener listener) {
        this.context = context;
        this.listener = listener;

        // Must run first, because it creates deviceInfo, which collectDeviceInfo writes into
        // without a null check.
        loadUserAgent();
        // An exception stops collection partway and is swallowed here, so the listener can still
        // receive a partly filled DeviceInfo.
        try {
            collectDeviceInfo();
        } catch (Exception e) {
        }
        //回调
        if (deviceInfo != null) {
            notifyListener(deviceInfo);
        }
    }

    /**
     * 根据参数调用类方法
     *
     * @param clazz      类
     * @param methodName 方法名
     * @param param      方法参数类型
     * @param value      方法参数
     */
    public static Object invokeMethod(Class clazz, String methodName, Object obj, Class[] param, Object... value)
            throws NoSuchMethodException,
            IllegalAccessException, InvocationTargetException {
        // getMethod finds only public methods, including inherited ones; a null param array means
        // a method with no parameters, and failures surface as the declared checked exceptions.
        Method method = clazz.getMethod(methodName, param);
        if (method == null)
            return null;
        // obj is null for a static call; for an instance call it is the receiver.
        return method.invoke(obj, value);
    }

    /**
     * 根据参数调用实例方法
     */
    public static Object invokeMethodOn(Object ins, String methodName, Class[] param, Object... value)
            throws NoSuchMethodException,
            IllegalAccessException, InvocationTargetException {
        // Resolves against the runtime class of ins, so a public method declared on a subclass is
        // found as well.
        Class class1 = ins.getClass();
        return invokeMethod(class1, methodName, ins, param, value);
    }

    /**
     * 类方法对类名和方法名
     *
     * @param className  类名
     * @param methodName 方法名
     * @param param      参数类型数组
     * @param value      参数数组
     */
    public static Object invokeStaticByName(String className, String methodName, Class[] param, Object... value)
            throws ClassNotFoundException,
            NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // Loads the class by its fully qualified name and invokes with no receiver, so the target
        // method must be static.
        Class class1 = Class.forName(className);
        return invokeMethod(class1, methodName, null, param, value);
    }

    /**
     * Masks the size bits of a Configuration.screenLayout value: large and xlarge map to tablet,
     * normal and small map to phone, and any other value, such as undefined, gives null.
     */
    private String getDeviceType(int screenLayout) {
        int screenSize = screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        switch (screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                return "tablet";
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                return "phone";
            default:
                return null;
        }
    }

    /**
     * Uses the same size bits as getDeviceType but returns the size bucket name itself; an
     * undefined size gives null.
     */
    private String getScreenSize(int screenLayout) {
        int screenSize = screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        switch (screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return "xlarge";
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                return "large";
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                return "normal";
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                return "small";
            default:
                return null;
        }
    }

    /**
     * Reads the separate long-screen bits: LONG_YES gives long, LONG_NO gives normal, and an
     * undefined value gives null.
     */
    private String getScreenFormat(int screenLayout) {
        int screenFormat = screenLayout & Configuration.SCREENLAYOUT_LONG_MASK;
        switch (screenFormat) {
            case Configuration.SCREENLAYOUT_LONG_NO:
                return "normal";
            case Configuration.SCREENLAYOUT_LONG_YES:
                return "long";
            default:
                return null;
        }
    }

    /**
     * Buckets densityDpi. A value of 0 means unknown and gives null; below 140 is low, above 200
     * is high, and 140 through 200 inclusive is medium, so 160 gives medium and 240 gives high.
     */
    private String getScreenDensity(DisplayMetrics displayMetrics) {
        if (displayMetrics.densityDpi == 0) {
            return null;
        } else if (displayMetrics.densityDpi < 140) {
            return "low";
        } else if (displayMetrics.densityDpi > 200) {
            return "high";
        } else {
            // Between low and high
            return "medium";
        }
    }

    /**
     * Reads the cached user agent from preferences, defaulting to an empty string. The posted
     * loader writes only to preferences, so when the cache is empty this DeviceInfo keeps the
     * empty string.
     */
    private void loadUserAgent() {
        // Load the cached user agent; if not present, load it asynchronously from a WebView
        userAgent = SharedPrefsHelper.getString3(context, "user_agent", "");
        if (TextUtils.isEmpty(userAgent)) {
            ADSDK.mHandler.post(new UserAgentLoader(this));
        }
        // DeviceInfo is created here rather than in collectDeviceInfo, so collection depends on
        // this method having run first.
        deviceInfo = new DeviceInfo();

        deviceInfo.setUserAgent(userAgent);
    }

    //回调
    private void notifyListener(DeviceInfo deviceInfo) {
        // A null listener is allowed and then receives nothing.
        if (listener != null) {
            listener.onDeviceInfoLoaded(deviceInfo);
        }
    }

    /**
     * Fills deviceInfo step by step and saves each raw value under its own preference key as it
     * goes. Steps that may throw are wrapped on their own so one failure does not stop the others,
     * but an unguarded step that throws ends the whole method. Empty strings and -1 are the values
     * that reach DeviceInfo when a guarded step fails.
     */
    private void collectDeviceInfo() {
        String android_id = "";
        String os_version_name = "";
        String helper_version_name = "";
        String memory_total = "";
        String art = "";
        float screen_size_f = 0;
        String product_brand = "";
        String product_name = "";
        String product_model = "";
        String serial_number = "";
        String finger_print = "";
        String build_date = "";

        int os_version = -1;
        int helper_version = -1;
        int screen_width = -1, screen_height = -1;

        Logger.logDebug("getting device info");

        // The Android ID and SDK level share one try block, so if reading the ID throws,
        // os_version also keeps its -1 default.
        try {
            android_id = Settings.Secure.getString(ADSDK.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            SharedPrefsHelper.putString2(context, "android_id", android_id);
            os_version = Build.VERSION.SDK_INT;
            SharedPrefsHelper.putInt2(context, "os_version", os_version);
        } catch (Exception e) {
        }
        os_version_name = Build.VERSION.RELEASE;
        SharedPrefsHelper.putString2(context, "os_version_name", os_version_name);
        try {
            PackageManager pm = ADSDK.getContext().getPackageManager();
            // Looks up the host application's own package, so these are the embedding app's
            // versionCode and versionName.
            PackageInfo info = pm.getPackageInfo(ADSDK.getContext().getPackageName(), 0);
            if (info != null) {
                helper_version = info.versionCode;
                SharedPrefsHelper.putInt2(context, "helper_version", helper_version);
                helper_version_name = info.versionName;
                SharedPrefsHelper.putString2(context, "helper_version_name", helper_version_name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) ADSDK.getContext().getSystemService(Context.WINDOW_SERVICE);
        // Reads default-display metrics in pixels; this is not guarded, so a failure here ends the
        // rest of collection.
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        screen_width = displayMetrics.widthPixels;
        screen_height = displayMetrics.heightPixels;
        SharedPrefsHelper.putInt2(context, "screen_width", screen_width);
        SharedPrefsHelper.putInt2(context, "screen_height", screen_height);
        // Converts pixels to physical inches. For example, 1080 px at 400 xdpi is 2.7 in and 1920
        // px at 400 ydpi is 4.8 in; the diagonal sqrt(7.29 + 23.04) is about 5.51.
        float x = displayMetrics.widthPixels / displayMetrics.xdpi;
        float y = displayMetrics.heightPixels / displayMetrics.ydpi;
        // Math.round drops the fraction, so the example diagonal of about 5.51 is stored as 6.0.
        screen_size_f = (float) Math.round(Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2)));
        SharedPrefsHelper.putFloat2(context, "screen_size", screen_size_f);
        BufferedReader br = null;
        try {
            // The first line of /proc/meminfo has the form "MemTotal:  3882908 kB"; splitting on
            // the colon and trimming keeps "3882908 kB", unit included.
            br = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/meminfo")));
            //读取meminfo第一行，系统总内存大小
            String line = br.readLine();
            if (!TextUtils.isEmpty(line)) {
                String[] split = line.split(":");
                if (split.length > 1) {
                    if (!TextUtils.isEmpty(split[1])) {
                        memory_total = split[1].trim();
                        SharedPrefsHelper.putString2(context, "memory_total", memory_total);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the file handle even when reading fails.
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Build properties are read by key and stored exactly as returned, with no empty or null
        // check here.
        product_brand = SystemPropertyReader.get("ro.product.brand");
        SharedPrefsHelper.putString2(context, "product_brand", product_brand);
        product_name = SystemPropertyReader.get("ro.product.name");
        SharedPrefsHelper.putString2(context, "product_name", product_name);

        product_model = SystemPropertyReader.get("ro.product.model");
        SharedPrefsHelper.putString2(context, "product_model", product_model);

        finger_print = SystemPropertyReader.get("ro.build.fingerprint");
        SharedPrefsHelper.putString2(context, "finger_print", finger_print);
        build_date = SystemPropertyReader.get("ro.build.date");
        SharedPrefsHelper.putString2(context, "build_date", build_date);
        serial_number = SystemPropertyReader.get("ro.serialno");
        SharedPrefsHelper.putString2(context, "serial_number", serial_number);
        deviceInfo.setAndroidId(android_id);
        // No source is read for these fields; they are set to fixed empty strings or -1.
        deviceInfo.setAndroidAdid("");
        deviceInfo.setImei("");
        deviceInfo.setImsi("");
        deviceInfo.setOsVersion(os_version);
        deviceInfo.setOsVersionName(os_version_name);
        deviceInfo.setApkVersion(helper_version);
        deviceInfo.setApkVersionName(helper_version_name);
        deviceInfo.setOtaVersion(-1);
        deviceInfo.setMemoryTotal(memory_total);
        deviceInfo.setKernelVersion("");
        deviceInfo.setFingerPrint(finger_print);
        deviceInfo.setBuildDate(build_date);
        deviceInfo.setSerialNumber(serial_number);

        deviceInfo.setProductBrand(product_brand);
        deviceInfo.setDevice(Build.DEVICE);
        deviceInfo.setProductName(product_name);
        deviceInfo.setSdkInit(Build.VERSION.SDK_INT);

        // Build.TYPE is the build variant string; the tablet or phone class is set separately
        // through setDevice_Type further down.
        deviceInfo.setDeviceType(Build.TYPE);
        deviceInfo.setProductModel(product_model);

        deviceInfo.setManufacturer(Build.MANUFACTURER);
        deviceInfo.setCpuabi(Build.CPU_ABI);
        deviceInfo.setBuildName(Build.ID);

        deviceInfo.setDisplay_id(Build.DISPLAY);
        deviceInfo.setAbi(SystemPropertyReader.get("ro.product.cpu.abi"));
        deviceInfo.setAbi2(SystemPropertyReader.get("ro.product.cpu.abi2"));
        deviceInfo.setArch(SystemPropertyReader.get("os.arch"));
        try {
            // Uses the last cached fix of an enabled provider rather than requesting a new one.
            // Providers are tried in the order GPS, network, passive, stopping at the first
            // non-null fix; any exception, such as missing permission, is swallowed and leaves the
            // location fields unset.
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location lastKnownLocation = null;
            List<String> providers = locationManager.getProviders(true);
            if (providers.contains(LocationManager.GPS_PROVIDER)) {
                lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (lastKnownLocation == null && providers.contains(LocationManager.NETWORK_PROVIDER)) {
                lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (lastKnownLocation == null && providers.contains(LocationManager.PASSIVE_PROVIDER)) {
                lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            }
            if (lastKnownLocation != null) {
                deviceInfo.setLatitude(lastKnownLocation.getLatitude());
                deviceInfo.setLongitude(lastKnownLocation.getLongitude());
                deviceInfo.setTimestap(lastKnownLocation.getTime());
            }
        } catch (Exception e) {
        }
        deviceInfo.setLanDisplay(Locale.getDefault().getDisplayLanguage());
        // This one screenLayout value feeds three helpers, and each masks different bits of it.
        int screenLayout = context.getResources().getConfiguration().screenLayout;
        deviceInfo.setDevice_Type(getDeviceType(screenLayout));
        deviceInfo.setScreenSize(getScreenSize(screenLayout));
        deviceInfo.setScreenFormat(getScreenFormat(screenLayout));
        // Reuses the metrics filled above, so the density bucket describes the default display.
        deviceInfo.setScreenDensity(getScreenDensity(displayMetrics));
        deviceInfo.setScreenWidth(screen_width);
        deviceInfo.setScreenHeight(screen_height);

        deviceInfo.setMac("");
        deviceInfo.setMcc(-1);
        deviceInfo.setMnc(-1);
        try {
            // Calls VMRuntime.getRuntime() and then vmInstructionSet() through reflection. The
            // result is stored only in preferences under art, not in DeviceInfo, and any
            // reflection failure leaves art empty.
            Object vmRuntime = invokeStaticByName("dalvik.system.VMRuntime", "getRuntime", null);
            if (vmRuntime != null) {
                Object vmInsSet = invokeMethodOn(vmRuntime, "vmInstructionSet", null);
                if (vmInsSet != null) {
                    art = vmInsSet.toString();
                    SharedPrefsHelper.putString2(context, "art", art);
                }
            }
        } catch (Exception e) {
        }

        deviceInfo.setIp(getIpAddress());

        // Caching under mobi_device happens last, so an exception earlier in the method means
        // nothing is cached.
        CacheStore.saveObject(context, "mobi_device", deviceInfo);
    }

    /**
     * 获取当前ip地址
     */
    public String getIpAddress() {
        // Walks each interface and its addresses in enumeration order and returns the first
        // non-loopback address, which may be IPv4 or IPv6. It returns null when none is found or
        // when enumeration throws.
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

}
