/*
 * Scans the running app processes and turns them into one cache item per package, reported to a
 * listener and, when caching is on, saved through the cache loader. scanProcesses fetches the
 * process list, and buildProcessList makes a ProcessItem per foreign process, filled by each
 * provider in turn. groupProcesses then aligns the levels of processes that belong together.
 * buildAppInfoMap merges processes by their first package name and classifies each item from its
 * ProcessDb category and process tags. Running services, an optional drop step and memory reads
 * follow. The listener sees onStart, onItem per non-ignored item, onResult, then onFinish.
 */
package com.jalvavo.newcleaner.junk.process;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.jalvavo.basemodule.log.Logger;
import com.jalvavo.newcleaner.junk.data.CacheItem;
import com.jalvavo.newcleaner.junk.data.CacheLoader;
import com.jalvavo.newcleaner.junk.data.MemoryProvider;
import com.jalvavo.newcleaner.junk.data.MemoryReader;
import com.jalvavo.newcleaner.junk.data.PackageProvider;
import com.jalvavo.newcleaner.junk.data.ProcessItem;
import com.jalvavo.newcleaner.junk.data.ProcessProvider;
import com.jalvavo.newcleaner.junk.data.ReceiverProvider;
import com.jalvavo.newcleaner.junk.data.ScanControl;
import com.jalvavo.newcleaner.junk.data.ScanResult;
import com.jalvavo.newcleaner.junk.data.ScanSummary;
import com.jalvavo.newcleaner.junk.data.ServiceProvider;
import com.jalvavo.newcleaner.junk.db.process.ProcessDb;
import com.jalvavo.newcleaner.junk.utils.AppUtils;
import com.jalvavo.newcleaner.junk.utils.CleanRules;
import com.jalvavo.newcleaner.junk.utils.ProcessHelper;
import com.jalvavo.newcleaner.junk.utils.ProcessStatReader;
import com.jalvavo.newcleaner.junk.utils.ProcessTag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Scan task for running processes
 */
public class RunningProcessScanner extends ScanTask<ScanConfig> {
    /**
     * Passed to getRunningServices, so services past this cap are never seen and an item's service
     * count can come out lower than the real one.
     */
    static final int MAX_SERVICES = 256;

    /**
     * Each ProcessItem passes through these providers in insertion order, so PackageProvider
     * always fills an item before the service, receiver and memory providers.
     */
    private ArrayList<ProcessProvider> providers = new ArrayList<>();
    /**
     * The max count of returned processes
     */
    private int maxCount = 0;
    /**
     * Should update memory usage of each process
     */
    private boolean fetchMemory = false;
    /**
     * The cacheLoader to be updated
     */
    private CacheLoader cacheLoader;

    /**
     * scanType 0 uses only PackageProvider and takes maxCount from the options. Any other type
     * adds service and receiver providers (plus a memory provider if includeMemory is set) and
     * leaves maxCount at 0, meaning no cap. cacheLoader is set only when useCache is set, and
     * notifyResult uses it under the same flag.
     */
    public RunningProcessScanner(Context ctx, ScanConfig options) {
        super(ctx, options);

        providers.add(new PackageProvider(ctx));
        if (options.scanType != 0) {
            ServiceProvider serviceProvider = new ServiceProvider(ctx);
            ReceiverProvider receiverProvider = new ReceiverProvider(ctx);
            providers.add(serviceProvider);
            providers.add(receiverProvider);

            if (options.includeMemory)
                providers.add(new MemoryProvider(ctx));
        } else {
            maxCount = options.maxCount;
        }

        if (options.useCache && options.fetchMemory) {
        }
        fetchMemory = options.fetchMemory;

        if (options.useCache)
            cacheLoader = CacheLoader.getInstance();
    }

    @Override
    public int getType() {
        // Used as the key under which notifyResult saves the summary in the cache loader.
        return 1;
    }

    @Override
    public void scan(ScanListener listener) {
        // The early exit needs all three conditions: idle, screen off and cancelled. A listener
        // still gets onStart and then onFinish(null), and the null result is passed to the cache
        // only when a listener exists.
        if (ScanControl.isIdle() && ScanControl.isScreenOff()) {
            if (isCanceled()) {
                if (listener != null) {
                    listener.onStart();
                    listener.onFinish(null);
                    notifyResult(null);
                }
                return;
            }
        }

        // Any exception is logged and swallowed, so a failure partway through can leave the
        // listener without onFinish.
        try {
            scanProcesses(listener);
        } catch (Exception e) {
            Logger.logStackTrace(e);
        }
    }

    private void scanProcesses(ScanListener listener) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        long startTime = System.currentTimeMillis();
        List<ActivityManager.RunningAppProcessInfo> processes = ProcessHelper.getInstance().getRunningProcesses(context);

        // Report no result if the process list is unavailable
        if (processes == null) {
            if (listener != null) {
                listener.onStart();
                listener.onFinish(null);
                notifyResult(null);
            }
            return;
        }

        if (listener != null)
            listener.onStart();

        ArrayList<CacheItem> itemResults = new ArrayList<>();
        // The returned list is already grouped, and the group levels are adjusted in place.
        ArrayList<ProcessItem> processItems = buildProcessList(processes);

        // Build a map of package name to app item
        ArrayMap<String, CacheItem> appMap = buildAppInfoMap(processItems);
        // appMap is null when no foreign process remains, and then an empty summary is reported.
        if (appMap != null && appMap.size() > 0) {
            // Fetched once and shared by every item, because updateServiceState scans this whole
            // list for each package.
            List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(MAX_SERVICES);
            for (CacheItem item : appMap.values()) {
                // Ignored items skip the service update and onItem, but addAll below still puts
                // them in the results.
                if (item.ignored)
                    continue;

                updateServiceState(services, item);
                if (listener != null) {
                    listener.onItem(item);
                }
            }

            itemResults.addAll(appMap.values());
        }

        // Drop items when the screen is off and the scan was cancelled
        if (ScanControl.isScreenOff() && isCanceled()) {
            for (int i = itemResults.size() - 1; i >= 0; i--) {
                CacheItem item = itemResults.get(i);
                if (!ScanControl.isIdle())
                {
                    if (item.isRemovable())
                        itemResults.remove(i);
                } else
                    itemResults.remove(i);
            }
        }

        // onResult gets the summary before memory is read. The later updates change these same
        // items, and finish() runs after them.
        ScanSummary summary = new ScanSummary();
        summary.setItems(itemResults);
        if (listener != null) {
            listener.onResult(summary);
        }

        for (CacheItem item : itemResults) {
            if (!item.ignored)
                updateMemory(activityManager, item);
        }

        summary.finish();

        // The cache is written before onFinish, so a listener reacting to the end already finds
        // the saved result.
        notifyResult(summary);

        if (listener != null)
            listener.onFinish(summary);

        Logger.error("scanInternal", String.valueOf(System.currentTimeMillis() - startTime));
    }

    @Override
    public ScanResult createResult() {
        return null;
    }

    private ArrayList<ProcessItem> buildProcessList(List<ActivityManager.RunningAppProcessInfo> processes) {
        ArrayList<ProcessItem> processItems = new ArrayList<ProcessItem>();

        // Processes with this uid are this app's own and are left out of the results.
        int myUid = context.getApplicationInfo().uid;

        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.uid == myUid)  // Skip this app's own processes
                continue;

            ProcessItem ti = new ProcessItem();
            ti.pid = info.pid;
            ti.uid = info.uid;
            ti.processName = info.processName;
            ti.importance = info.importance;
            // Read per pid while the process is still known to be running.
            ti.stat = ProcessStatReader.read(info.pid);

            if (info.pkgList != null) {
                ti.packageNames.addAll(Arrays.asList(info.pkgList));
            }

            // Retrieve process info from each provider
            for (ProcessProvider provider : providers) {
                provider.fill(ti);
            }

            processItems.add(ti);

            // A maxCount of 0 means no limit. With maxCount 5 the loop stops after the fifth kept
            // item; skipped own-uid processes do not count.
            if (maxCount != 0 && processItems.size() >= maxCount)
                break;
        }

        groupProcesses(processItems);
        return processItems;
    }

    private void groupProcesses(ArrayList<ProcessItem> processItems) {
        // A working copy from which collectSameGroup removes members. The outer loop still walks
        // the full list, so a process already placed in a group starts its own group over whatever
        // is left.
        ArrayList<ProcessItem> left = new ArrayList<ProcessItem>(processItems);

        for (ProcessItem process : processItems) {
            collectSameGroup(process, left);
        }
    }

    /**
     * Collect processes belong to the same group
     *
     * @param first The first found processes of the group
     * @param left  The left processes
     */
    private void collectSameGroup(ProcessItem first, ArrayList<ProcessItem> left) {
        // Sub process should depend on parent, so its uid should be same
        boolean dependPid = Build.VERSION.SDK_INT < 17;
        // Without package names, only the uid rule below can pull another process into the group.
        boolean canCompare = first.packageNames.size() > 0;
        ArrayList<ProcessItem> group = new ArrayList<>();
        group.add(first);

        // Backwards so that removals do not shift unvisited indices; first itself is dropped from
        // left by the pid match.
        for (int i = left.size() - 1; i >= 0; i--) {
            ProcessItem p = left.get(i);
            if (first.pid == p.pid) {
                left.remove(i);
                continue;
            }

            boolean same = false;
            // Below SDK 17 a matching uid alone joins the group.
            if (dependPid && p.uid == first.uid)
                same = true;    // All depend uid in same group

            // Otherwise any shared package name joins it. The break leaves only the inner loop,
            // but same stays true.
            if (!same && canCompare) {
                for (String packageName : first.packageNames) {
                    for (String pkgName : p.packageNames) {
                        if (packageName.equals(pkgName)) {
                            same = true;
                            break;
                        }
                    }
                }
            }

            if (same) {
                group.add(p);
                left.remove(i);
            }
        }

        propagateMaxLevels(group);
    }

    /**
     * Consider all processes together
     *
     * @param group The processes of one group
     */
    private void propagateMaxLevels(ArrayList<ProcessItem> group) {
        // Both maxima start at 0, so zero or negative levels never raise them.
        int maxGroupLevel = 0;
        int maxLevel = 0;

        for (ProcessItem process : group) {
            if (process.groupLevel > maxGroupLevel)
                maxGroupLevel = process.groupLevel;

            if (process.maxLevel > maxLevel)
                maxLevel = process.maxLevel;
        }

        // With dependUid, every member takes the group's highest groupLevel and maxLevel. Members
        // that were lower get a DependUid tag of value 1, which buildAppInfoMap turns into
        // setDependUid(true). For example, levels 0 and 2 become 2 and 2, and the first is tagged.
        if (((ScanConfig) options).dependUid) {
            for (ProcessItem process : group) {
                if (process.groupLevel < maxGroupLevel) {
                    ProcessTag tag = new ProcessTag();
                    tag.name = "DependUid";
                    tag.value = 1;
                    process.tags.add(tag);
                }

                process.groupLevel = maxGroupLevel;
                process.maxLevel = maxLevel;
            }
        } else {
            // Otherwise, if any member has a positive groupLevel, each member at groupLevel 0 gets
            // maxLevel 1 and all other values stay as they are.
            if (maxGroupLevel > 0) {
                for (ProcessItem process : group) {
                    if (process.groupLevel == 0) {
                        process.maxLevel = 1;
                    }
                }
            }
        }
    }

    private ArrayMap<String, CacheItem> buildAppInfoMap(List<ProcessItem> processItems) {
        // Returns null for empty input, which scanProcesses treats as having no items.
        if (processItems == null || processItems.size() == 0)
            return null;

        ArrayMap<String, CacheItem> appMap = new ArrayMap<>();
        // Opened here and not closed in this method.
        ProcessDb db = ProcessDb.getInstance();
        db.open();
        for (ProcessItem process : processItems) {
            // Processes with the same first package share one item. Each pass sets the flags,
            // group level and category again, so the last process's values win.
            CacheItem appInfo = getOrCreateAppInfo(appMap, process);
            if (appInfo == null)
                continue;

            int category = db.queryLevel(appInfo.getPackageName());
            // For known categories: protected means ignored. Otherwise force-keep means not
            // stoppable, and stoppable or persistent means stoppable. Any other known category
            // falls to the level rule: groupLevel 2 means ignored, and otherwise the item is
            // stoppable only at groupLevel 0.
            if (CleanRules.isKnownCategory(category)) {
                if (CleanRules.isProtected(category)) {
                    appInfo.ignored = true;
                } else {
                    appInfo.setGroupLevel(process.maxLevel);
                    if (CleanRules.isForceKeep(category)) {
                        appInfo.setStoppable(false);
                    } else if (CleanRules.isStoppable(category) || CleanRules.isPersistent(category)) {
                        appInfo.setStoppable(true);
                    } else {
                        if (process.groupLevel == 2) {
                            appInfo.ignored = true;
                        } else {
                            appInfo.setStoppable(process.groupLevel == 0);
                        }
                    }
                }
            } else {    // Unknown apps
                // Same level rule for unknown apps. The group level is set only when the item is
                // not ignored.
                if (process.groupLevel == 2) {
                    appInfo.ignored = true;
                } else {
                    appInfo.setStoppable(process.groupLevel == 0);
                    appInfo.setGroupLevel(process.maxLevel);
                }
            }

            if (process.tags != null && process.tags.size() > 0) {
                for (ProcessTag tag : process.tags) {
                    // Tags with an empty name are skipped. The other names are compared exactly as
                    // spelled here.
                    if (TextUtils.isEmpty(tag.name))
                        continue;

                    if (tag.name.equals("Accout")) {
                        if (tag.value == 0)
                            appInfo.setAccount(true, tag.value);
                    } else if (tag.name.equals("UnuesdSvc")) {
                        if (tag.value == 1)
                            appInfo.setUnusedService(true);
                    } else if (tag.name.equals("AbnormalMem")) {
                        appInfo.setAbnormalMemory(true);
                    } else if (tag.name.equals("CloudCtrl")) {
                        appInfo.setCloudControlled(true);
                    } else if (tag.name.equals("DefNotClean") || tag.name.equals("AdviceKeep")) {
                        // Sets bit 4 in the category stored below, so for example category 1
                        // becomes 5.
                        category |= 4;
                        if (tag.name.equals("AdviceKeep"))
                            appInfo.setAdviceLevel(tag.value);
                    } else if (tag.name.equals("SocialProc")) {
                        appInfo.setSocialLevel(1);
                    } else if (tag.name.equals("DependUid")) {
                        appInfo.setDependUid(tag.value == 1);
                    }
                }
            }

            appInfo.setCategory(category);
        }

        return appMap;
    }

    /**
     * Get Process info object by ProcessItem.packageNames
     */
    private CacheItem getOrCreateAppInfo(ArrayMap<String, CacheItem> appMap, ProcessItem process) {
        // The first package name keys the map, so processes sharing it merge into one item. A
        // process without package names yields null.
        if (appMap == null || process == null || process.packageNames == null || process.packageNames.size() <= 0)
            return null;

        // Only the first package name keys the map; any further names of the process are not used
        // here.
        String packageName = process.packageNames.get(0);

        CacheItem appInfo = appMap.get(packageName);
        if (appInfo == null) {
            appInfo = new CacheItem();
            appInfo.setPackageName(packageName);
            appInfo.setUid(process.uid);

            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, 0);
                if (pi != null) {
                    ApplicationInfo appInfoSys = pi.applicationInfo;

                    try {
                        if (appInfoSys != null) {
                            CharSequence label = appInfoSys.loadLabel(pm);
                            if (label != null) {
                                String labelText = label.toString();
                                appInfo.setLabel(labelText);
                                // A label beginning with "com." marks the item as not user
                                // visible.
                                if (labelText.startsWith("com.")) {
                                    appInfo.setUserVisible(false);
                                }
                            }

                        }
                        // A label that has no resource id also marks the item as not user visible.
                        if (appInfoSys.labelRes == 0) {
                            appInfo.setUserVisible(false);
                        }
                    } catch (Resources.NotFoundException e) {
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                // The item is not put in the map, so buildAppInfoMap skips this process.
                appInfo.setUserVisible(false);
                return null;    // Package not installed
            } catch (Exception e) {
                Logger.logStackTrace(e);
            }

            // kind becomes 4 for a system app and 2 otherwise, and stays unchanged if no
            // ApplicationInfo is found.
            ApplicationInfo applicationInfo = AppUtils.getApplicationInfo(context, packageName);
            if (applicationInfo != null) {
                appInfo.setFlags(applicationInfo.flags); // system or not
                appInfo.kind = (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                        ? 4 : 2;
            }

            appMap.put(packageName, appInfo);
        }

        // Overwritten by each process that shares the package, so the pid from the last one is the
        // pid whose memory updateMemory reads.
        appInfo.setPid(process.pid);
        appInfo.setStat(process.stat);

        return appInfo;
    }

    /**
     * Counts the running services whose component belongs to the item's package and records their
     * state on the item.
     */
    private void updateServiceState(List<ActivityManager.RunningServiceInfo> services, CacheItem appInfo) {
        if (services == null || appInfo == null)
            return;

        long lastActive = 0;
        int serviceCount = 0;
        for (ActivityManager.RunningServiceInfo service : services) {
            if (service.service.getPackageName().equals(appInfo.getPackageName())) {
                serviceCount++;
                // Ends with the value of the last matching service in list order, not the latest
                // time.
                lastActive = service.lastActivityTime;

                ServiceInfo serviceInfo = null;

                try {
                    serviceInfo = context.getPackageManager().getServiceInfo(service.service, 0);
                } catch (Exception e) {
                    Logger.logStackTrace(e);
                }

                // A foreground service with resolved info is added to the item if it is exported
                // and has no permission; otherwise the item gets state WITH_ROOT. Services that
                // are not in the foreground, or whose lookup failed, are only counted.
                if (service.foreground && serviceInfo != null) {
                    if (serviceInfo.exported && TextUtils.isEmpty(serviceInfo.permission)) {
                        appInfo.addService(service.service);
                    } else {
                        appInfo.setProcessState(CacheItem.ProcessState.WITH_ROOT);
                    }
                }
            }
        }

        appInfo.setServiceCount(serviceCount);
        appInfo.setLastActive(lastActive);
    }

    private void updateMemory(ActivityManager activityManager, CacheItem app) {
        // With fetchMemory false the item's memory is left untouched.
        if (fetchMemory) {
            long memory = MemoryReader.readMemory(activityManager, app.getPid());
            app.setMemory(memory);
        }
    }

    private void notifyResult(ScanSummary result) {
        // A null result is saved too, replacing what is cached for this type, but only a non-null
        // result is recorded as a scan.
        if (((ScanConfig) options).useCache) {
            cacheLoader.save(getType(), result);

            if (result != null)
                ScanControl.recordScan();
        }
    }
}
