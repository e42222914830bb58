/*
 * Finds user apps that are running and have a launcher entry, measures their memory for the boost
 * feature, and can stop them later. scanApps first groups running process ids by package through
 * collectRunningPackages. That step keeps only packages that queryLauncherPackages reports as
 * launchable and whose processes ProcessManager accepts as app processes. scanApps then merges the
 * home-screen and input-method package maps into one score table and drops this app, unknown
 * packages and system apps. It sums each package's PSS over all its pids and reports each result
 * to the callback as it goes. killApps takes the resulting list and asks ActivityManager to stop
 * each package.
 */
package com.jalvavo.newcleaner.virusengine.boost;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Debug;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.SimpleArrayMap;

import com.jalvavo.basemodule.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class RunningAppScanner {
    private static final String[] EMPTY_STRINGS = {};


    /**
     * Builds one AppProcessInfo for each running, non-system, launchable package other than this
     * app, filling applicationInfo, totalPss and score. Each one goes to callback.onAppScanned,
     * then onScanFinished receives the whole list. An exception ends the loop early, and the
     * method returns the entries gathered up to that point, so the list can be partial.
     */
    public List<AppProcessInfo> scanApps(Context context, ScanCallback callback) {

        List<AppProcessInfo> appProcessInfos = new ArrayList<>();
        try {
            PackageManager packageManager = context.getPackageManager();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            //map(package<->list<pid>)
            ArrayMap<String, List<Integer>> rapsMap = collectRunningPackages(packageManager);
            Logger.forTag("VirusEngine").warn("====QT runningApp %s", rapsMap.toString());
            //home launchers and input methods
            ArrayMap<String, Integer> homeLauncherPackageMap = queryHomePackages(packageManager);
            ArrayMap<String, Integer> inputMethodPackageMap = queryInputMethodPackages(packageManager);
            if (inputMethodPackageMap != null) {
                // putAll copies the input-method entries over the home map, so a package that is
                // both a home app and an input method ends up with score 1, not 2.
                homeLauncherPackageMap.putAll((SimpleArrayMap<String, Integer>) inputMethodPackageMap);
            }

            //focus on running process
            for (String packageName : rapsMap.keySet()) {
                //package info
                ApplicationInfo applicationInfo;
                try {
                    // A package that disappears between the process listing and this lookup throws
                    // NameNotFoundException and is skipped without ending the scan.
                    applicationInfo = packageManager.getApplicationInfo(packageName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    continue;
                }

                // The scanner's own package is never listed, so it cannot be offered for killing.
                if (!packageName.equals(context.getPackageName())) {
                    AppProcessInfo appProcessInfo = new AppProcessInfo();
                    appProcessInfo.applicationInfo = applicationInfo;


                    //if system application
                    if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                        // System apps are dropped after their AppProcessInfo is built but before
                        // it is added, so they never reach the list or the callback.
                        continue;
                    }

                    //according to pid to get package memory info
                    //PSS proportional set size: the result is normally smaller than RSS, but it is more accurate
                    List<Integer> pids = rapsMap.get(packageName);
                    // getProcessMemoryInfo takes a primitive int array, so the boxed pid list is
                    // copied; pids [100, 101] become {100, 101}, and one memory query covers both
                    // processes.
                    int[] pidArr = new int[pids.size()];
                    for (int i = 0; i < pids.size(); i++) {
                        pidArr[i] = pids.get(i);
                    }
                    long totalPss = getTotalPss(pidArr, activityManager);
                    appProcessInfo.totalPss = totalPss;

                    //{home launcher:2, input method:1, none:0}
                    appProcessInfo.score = getScore(packageName, homeLauncherPackageMap);

                    appProcessInfos.add(appProcessInfo);
                    if (null != callback) {
                        callback.onAppScanned(appProcessInfo);
                    }
                }
            }
            callback.onScanFinished(appProcessInfos);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return appProcessInfos;
    }

    /**
     * collects the running processes of packages that have a launcher activity, grouped by package
     * return<package, list<pid>>
     */
    private ArrayMap<String, List<Integer>> collectRunningPackages(PackageManager packageManager) {
        ArrayMap<String, List<Integer>> runningPackages = new ArrayMap<>();
        // activity_task_db holds accepted process names in discovery order, and
        // activity_task_packages maps each such name to the package it was first seen with; both
        // are raw types, so the package name is cast back to String below.
        ArrayMap activity_task_packages = new ArrayMap<>();
        List activity_task_db = new ArrayList<>();

        try {
            //packages with a launcher activity
            ArrayMap<String, Integer> homeLauncherPackageMap = queryLauncherPackages(packageManager);

            List<ProcessManager.ProcessInfo> processes = new ArrayList<>();
            // The process listing is read once and walked twice: the first pass picks the accepted
            // process names, and the second gathers every pid that carries one of those names.
            processes = ProcessManager.getRunningProcesses();
            for (ProcessManager.ProcessInfo processInfo : processes) {
                // A process is accepted only when the launcher map exists, its package has a
                // launcher activity and ProcessManager.isAppProcess accepts it; the contains check
                // keeps each process name once. If queryLauncherPackages returned null, nothing is
                // accepted and the result is empty.
                if ((homeLauncherPackageMap != null) && (homeLauncherPackageMap.get(processInfo.packageName) != null) && ProcessManager.isAppProcess(processInfo) && (!activity_task_db.contains(processInfo.processName))) {
                    activity_task_db.add(processInfo.processName);
                    activity_task_packages.put(processInfo.processName, processInfo.packageName);
                }
            }
            for (ProcessManager.ProcessInfo processInfo : processes) {
                if (activity_task_db.contains(processInfo.processName)) {
                    // The package comes from the name map, not from this process, so any process
                    // sharing an accepted name is grouped under the first package seen with that
                    // name.
                    String pkgName = (String) activity_task_packages.get(processInfo.processName);
                    List<Integer> pids;
                    // Take processes com.a (pid 100) and com.a:push (pid 101) of package com.a,
                    // both accepted in the first pass: they give com.a -> [100, 101], and a
                    // repeated pid is not added twice.
                    if (runningPackages.containsKey(pkgName)) {
                        pids = runningPackages.get(pkgName);
                        if (!pids.contains(processInfo.pid)) {
                            pids.add(processInfo.pid);
                        }
                    } else {
                        pids = new ArrayList<>();
                        pids.add(processInfo.pid);
                    }
                    // put also runs for an existing list, where it stores the same reference
                    // again; it only changes the map when the list is new.
                    runningPackages.put(pkgName, pids);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // After an exception the map holds whatever was grouped before the failure.
        return runningPackages;
    }

    /**
     * return packages that have a launcher activity, or null if there are none
     */
    private ArrayMap<String, Integer> queryLauncherPackages(PackageManager packageManager) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, 0);
            if (resolveInfoList != null && resolveInfoList.size() > 0) {
                ArrayMap<String, Integer> homeLauncherPackageMap = new ArrayMap<>();
                for (ResolveInfo res : resolveInfoList) {
                    // Falls back to serviceInfo when a result carries no activityInfo. Every
                    // package gets the value 3, and several launcher activities of one package
                    // collapse into one key.
                    ComponentInfo componentInfo = res.activityInfo != null ? res.activityInfo : res.serviceInfo;
                    homeLauncherPackageMap.put(componentInfo.packageName, 3);
                }
                return homeLauncherPackageMap;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty query result or any exception gives null, and collectRunningPackages then
        // accepts no process.
        return null;
    }

    /**
     * Maps each package that resolves a MAIN/HOME intent under MATCH_DEFAULT_ONLY to score 2. The
     * map exists before the query runs, so after an exception it comes back empty or partly filled
     * rather than null.
     */
    private ArrayMap<String, Integer> queryHomePackages(PackageManager packageManager) {
        ArrayMap<String, Integer> packages = null;
        try {
            packages = new ArrayMap<>();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            for (ResolveInfo resolveInfo : packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
                packages.put(resolveInfo.activityInfo.packageName, 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packages;

    }


    /**
     * Maps every installed package that declares an input method service to score 1. It makes one
     * getPackageInfo call per installed package through hasInputMethodService, so its cost grows
     * with the number of installed apps. After an exception the map holds the packages checked so
     * far.
     */
    private ArrayMap<String, Integer> queryInputMethodPackages(PackageManager packageManager) {
        final ArrayMap<String, Integer> packageNames = new ArrayMap<>();
        try {
            List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
            for (PackageInfo packageInfo : packageInfos) {
                if (hasInputMethodService(packageManager, packageInfo.packageName)) {
                    packageNames.put(packageInfo.packageName, 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageNames;
    }


    /**
     * Asks ActivityManager for the memory info of all pids in one call and adds up their total
     * PSS, which Debug.MemoryInfo reports in kilobytes; 12000 and 3500 give 15500, and an empty
     * pid array gives 0.
     */
    private long getTotalPss(int[] pids, ActivityManager activityManager) {
        Debug.MemoryInfo[] memoryInfoArr = activityManager.getProcessMemoryInfo(pids);
        long totalPss = 0;
        for (Debug.MemoryInfo memoryInfo : memoryInfoArr) {
            totalPss += memoryInfo.getTotalPss();
        }
        return totalPss;
    }

    @AppProcessInfo.ScoreAnnotation
    private int getScore(String packageName, ArrayMap<String, Integer> homeLauncherPackageMap) {
        // Looks the package up in the merged score table; a missing key returns 0 instead of
        // unboxing null.
        Integer score = homeLauncherPackageMap.get(packageName);
        if (score == null) {
            return 0;
        }
        return score;
    }

    /**
     * Stops a package's background processes and then calls restartPackage; the three names
     * checked first are never passed on. Any exception is printed and ignored, so killApps goes on
     * to the next app.
     */
    private void killPackage(ActivityManager activityManager, String packageName) {
        try {
            if ("android.process.media".equals(packageName) ||
                    "android.process.acore".equals(packageName) ||
                    "com.android.phone".equals(packageName)) {
                return;
            }
            activityManager.killBackgroundProcesses(packageName);
            activityManager.restartPackage(packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns true when the package declares at least one service guarded by BIND_INPUT_METHOD,
     * the permission Android requires on input method services. A package that cannot be found, or
     * any other exception, gives false.
     */
    public static boolean hasInputMethodService(PackageManager packageManager, String packageName) {
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SERVICES);
            ServiceInfo[] serviceInfos = packageInfo.services;
            if (serviceInfos != null) {
                for (ServiceInfo serviceInfo : serviceInfos) {
                    if (serviceInfo.permission != null && serviceInfo.permission.equals(Manifest.permission.BIND_INPUT_METHOD)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Kills the listed packages in order, using applicationInfo.packageName; entries built by
     * scanApps always have applicationInfo set.
     */
    public void killApps(Context context, List<AppProcessInfo> appProcessInfos) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (AppProcessInfo appProcessInfo : appProcessInfos) {
            killPackage(activityManager, appProcessInfo.applicationInfo.packageName);
        }
    }

}
