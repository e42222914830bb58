/*
 * Answers the per-package checks that BoostLoader uses to decide which running processes may be
 * cleaned or offered as boost candidates. Checks match package-name strings by prefix, substring
 * or exact equality, query PackageManager for the updated-system flag, read per-pid oom_adj values
 * from /proc and look up FilterDatabase type codes. The user whitelist, home package and excluded
 * names are fetched lazily once per instance and kept for its lifetime. BoostLoader builds a new
 * instance for each scan.
 */
package com.jalvavo.newcleaner.boost;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.pm.ApplicationInfo;
import android.os.Process;

import com.jalvavo.basemodule.util.AppNameResolver;
import com.jalvavo.newcleaner.MyApplication;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 进程白名单过滤
 * 统一管理所有白名单检查逻辑
 */
class ProcessWhitelist {

  // 硬编码白名单包名
  private static final String[] WHITELIST_PACKAGES = {
      "com.selfiecamera.sweet.selfie.camera",
      "com.battery.power.batterysaver",
      "com.jalvavo.antivirus.applock.wifi",
      "com.zalvilor.security",
      "com.tapsky.laservsblock",
      "com.tapsky.wordzoo",
      "com.apps.go.clean.boost.master",
  };

  // OOM 优先级阈值
  private static final int OOM_PERCEPTIBLE = 7;
  /**
   * isSystemOrForeground keeps a process when any of its pids reports exactly OOM_PERCEPTIBLE or
   * this value.
   */
  private static final int OOM_VISIBLE = 2;
  private static final int OOM_CACHED_MIN = 9;

  // 缓存需要查询系统的数据
  private Set<String> userWhitelist;
  private String homePackage;
  private List<String> excludedNames;

  /**
   * 读取进程的 OOM 优先级
   */
  private static int readOomAdj(int pid) {
    // Reads the first line of /proc/<pid>/oom_adj. A missing file, an empty file or a non-number
    // gives -1, which matches neither protected value.
    try {
      File file = new File("/proc/" + pid + "/oom_adj");
      FileInputStream fis = new FileInputStream(file);
      DataInputStream dis = new DataInputStream(fis);
      String s = dis.readLine().trim();
      dis.close();
      return Integer.valueOf(s);
    } catch (Exception e) {
      return -1;
    }
  }

  /**
   * 检查是否在硬编码白名单中
   */
  public boolean isWhitelistedPrefix(String processName) {
    // Prefix match, so secondary processes named after a listed package plus a ':' suffix match as
    // well.
    for (String whiteName : WHITELIST_PACKAGES) {
      if (processName.startsWith(whiteName)) {
        return true;
      }
    }
    return false;
  }

  /**
   * 检查是否是自己的应用
   */
  public boolean isOwnApp(JunkItem info) {
    // Matches by uid, so any process running under this app's uid counts, whatever its name.
    return info.uid == Process.myUid();
  }

  /**
   * 检查是否是已更新的系统应用
   */
  public boolean isSystemApp(String processName) {
    // The process name is used as a package name; an unknown name throws and gives false. Only the
    // updated-system flag is tested.
    try {
      ApplicationInfo ai = MyApplication.Companion.getCurrentInstance().getPackageManager()
          .getApplicationInfo(processName, 0);
      return (ai.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * 检查是否是通讯录应用
   */
  public boolean isContactsApp(String processName) {
    // Case-sensitive substring test on the whole name, so the word anywhere in the package name
    // matches; the weather and clock checks work the same way.
    return processName.contains("contact");
  }

  /**
   * 检查是否是天气应用
   */
  public boolean isWeatherApp(String processName) {
    return processName.contains("weather");
  }

  /**
   * 检查是否是时钟应用
   */
  public boolean isClockApp(String processName) {
    return processName.contains("clock");
  }

  /**
   * 检查是否在用户白名单中
   */
  public boolean isUserWhitelisted(String processName) {
    // Fetched on first use and kept for this instance's life. A null result becomes an empty set,
    // so the fetch isn't repeated.
    if (userWhitelist == null) {
      userWhitelist = AppNameResolver.getUserWhitelist(MyApplication.Companion.getCurrentInstance());
      if (userWhitelist == null) {
        userWhitelist = new HashSet<>(1, 1.0f);
      }
    }
    return userWhitelist.contains(processName);
  }

  /**
   * 检查是否是桌面应用
   */
  public boolean isHomeApp(String processName) {
    if (homePackage == null) {
      homePackage = AppNameResolver.getHomePackage(MyApplication.Companion.getCurrentInstance());
      // A null home package becomes the empty string, which also marks the lookup as done.
      if (homePackage == null) {
        homePackage = "";
      }
    }
    return processName.equals(homePackage);
  }

  /**
   * 检查是否在排除名称列表中
   */
  public boolean isExcludedName(String processName) {
    if (excludedNames == null) {
      excludedNames = AppNameResolver.getExcludedNames(MyApplication.Companion.getCurrentInstance());
      // Same lazy pattern: a null result becomes an empty list.
      if (excludedNames == null) {
        excludedNames = new ArrayList<>(0);
      }
    }
    return excludedNames.contains(processName);
  }

  /**
   * 检查是否是需要保留的类型
   */
  public boolean isKeepType(String processName) {
    // Types 1, 3 and 6 count as keep; 0 from a missing entry, and any other value, do not.
    // getInstance throws IllegalStateException here when the filter file is absent and initDBAsync
    // has not run in this process.
    int type = FilterDatabase.getInstance().getProcessValue(processName);
    return type == FilterDatabase.TYPE_FIRST
        || type == FilterDatabase.TYPE_FOURTH
        || type == FilterDatabase.TYPE_THIRD;
  }

  /**
   * 检查是否是特殊类型
   */
  public boolean isSpecialType(String processName) {
    return FilterDatabase.getInstance().getProcessValue(processName) == FilterDatabase.TYPE_SECOND;
  }

  /**
   * 检查是否需要跳过（系统进程、前台进程等）
   */
  public boolean isSystemOrForeground(JunkItem info) {
    // Foreground importance or the package name "system" is enough on its own. Otherwise each
    // pid's oom_adj is read, and an empty pid list yields false.
    if (info.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
      return true;
    }
    if ("system".equals(info.packageName)) {
      return true;
    }
    for (Integer pid : info.pids) {
      int oomAdj = readOomAdj(pid);
      if (oomAdj == OOM_PERCEPTIBLE || oomAdj == OOM_VISIBLE) {
        return true;
      }
    }
    return false;
  }
}
