/*
 * Collects process, package and file helpers. getProcessName finds the current process name
 * through ActivityManager and, if that fails, through /proc/<pid>/cmdline via readProcessCmdline,
 * readStringUntil and readFileBytes, then maps it to a short label. The remaining methods stand
 * alone: a permission check, a package check, a date-offset formatter, and joiners that prefix
 * every element with ">>".
 */
package com.jalvavo.basemodule.util;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 系统相关工具类
 */
public class SystemUtils {

    public static final String APPLOCK_SUFFIX = "applock";
    final public static String EMPTY = "";

    /**
     * 获取AndroidManifest.xml中的meta节点数据
     */
    public static String getMetaDataString(@NonNull Context context, @NonNull String metaName) throws Exception {
        // NameNotFoundException from the package manager propagates. metaData is null when the
        // manifest declares no meta-data, which makes the getString call throw
        // NullPointerException to the caller.
        ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                context.getPackageName(), PackageManager.GET_META_DATA);
        return appInfo.metaData.getString(metaName);
    }

    /**
     * 判断当前进程是属于哪个进程
     */
    public static String getProcessName(Context context) {
        // The ActivityManager lookup is tried first; the /proc read is only a fallback when it
        // returns null.
        String processName = findRunningProcessName(context);
        if (processName == null) {
            processName = readProcessCmdline(Process.myPid());
        }
        // The full name is compared with the package name and its ':'-suffixed variants. The main
        // process maps to EMPTY, <package>:remote_bg maps to remote_bg, and an empty name or any
        // other process maps to others.
        if (TextUtils.isEmpty(processName)) {
            return "others";
        } else if (processName.equals(context.getPackageName())) {
            return EMPTY;
        } else if (processName.equals(context.getPackageName() + ":ScanService")) {
            return "scanservice";
        } else if (processName.equals(context.getPackageName() + ":remote_bg")) {
            return "remote_bg";
        } else if (processName.equals(context.getPackageName() + ":" + APPLOCK_SUFFIX)) {
            return APPLOCK_SUFFIX;
        } else {
            return "others";
        }
    }

    /**
     * Returns null when no entry matches the current pid or when anything fails, including a null
     * list from getRunningAppProcesses, whose NullPointerException is caught here.
     */
    public static String findRunningProcessName(Context context) {
        try {
            int pid = Process.myPid();
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<RunningAppProcessInfo> infos = manager.getRunningAppProcesses();
            for (RunningAppProcessInfo info : infos) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String readProcessCmdline(int pid) {
        String name = null;
        try {
            // cmdline holds the NUL-separated arguments of the process, so the text before the
            // first NUL is its name.
            String filePath = "/proc/" + pid + "/cmdline";
            name = readStringUntil(filePath, '\0');
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }

    public static boolean hasStoragePermission(Context context) {
        // Before API 23, permissions are granted at install time, so no runtime check is needed.
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        return android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Reads the whole file in 256-byte chunks until read returns -1. Any failure, such as a
     * missing file, returns null, and both streams are closed in finally on every path.
     */
    public static byte[] readFileBytes(String path) {
        FileInputStream is = null;
        ByteArrayOutputStream os = new ByteArrayOutputStream(256);
        byte[] bytes = new byte[256];
        try {
            is = new FileInputStream(path);
            int count;
            while ((count = is.read(bytes)) > 0) {
                os.write(bytes, 0, count);
            }
            return os.toByteArray();
        } catch (Exception e) {
            //IGNORE
        } finally {
            closeQuietly(is);
            closeQuietly(os);
        }
        return null;
    }

    public static String readStringUntil(String filePath, char ch) {
        byte[] bytes = readFileBytes(filePath);
        if (bytes == null) {
            return null;
        }

        // The char is compared with each byte after widening. The bytes before the first match are
        // decoded with the platform default charset; without a match, the whole file is decoded.
        for (int i = 0; i < bytes.length; i++) {
            if (ch == bytes[i]) {
                return new String(bytes, 0, i);
            }
        }
        return new String(bytes);
    }

    /**
     * Null-safe; close failures are printed, not thrown.
     */
    public static void closeQuietly(Closeable closable) {
        if (closable != null) {
            try {
                closable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static String formatDateOffset(String format, long days) {
        // days is long, so the millisecond product is computed in long and cannot overflow int.
        // days = -1 gives the same clock time one day earlier, formatted in the default locale and
        // time zone.
        return new SimpleDateFormat(format).format(new Date(days * 24 * 60 * 60 * 1000 + System.currentTimeMillis()));
    }

    /**
     * Every element, including the first, gets a ">>" prefix, so {"a", "b"} yields ">>a>>b"; null
     * elements appear as the text null.
     */
    public static String joinStrings(String[] array) {
        if (array == null || array.length == 0) {
            return EMPTY;
        }
        String str = EMPTY;
        for (String s : array) {
            str += ">>" + s;
        }
        return str;
    }

    public static String joinInts(int[] array) {
        if (array == null || array.length == 0) {
            return EMPTY;
        }
        String str = EMPTY;
        for (int s : array) {
            str += ">>" + s;
        }
        return str;
    }

    /**
     * Each element is unboxed to int, so a null element throws NullPointerException.
     */
    public static String joinIntegers(List<Integer> list) {
        if (list == null || list.size() == 0) {
            return EMPTY;
        }
        String str = EMPTY;
        for (int s : list) {
            str += ">>" + s;
        }
        return str;
    }

    /**
     * 判断某个应用程序是否安装
     */
    public static boolean isPackageInstalled(Context context, String pkgName) {
        // A null or empty name starts as false and stays false. A non-empty name stays true unless
        // getPackageGids throws, which it does with NameNotFoundException for a package that is
        // not installed.
        boolean installed = !TextUtils.isEmpty(pkgName);
        try {
            PackageManager pm = context.getPackageManager();
            pm.getPackageGids(pkgName);
        } catch (Exception e) {
            installed = false;
        }
        return installed;
    }
}
