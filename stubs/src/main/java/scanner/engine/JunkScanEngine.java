// Stand-in for the junk scan engine library (per-package SD-cache rules). It knows one rule, the
// app's own cache folder: for each package asked it looks for Android/data/PACKAGE/cache under each
// root path (only the first in a quick scan) and reports one ScanGroup per package, from a worker
// thread, to the callback.
package scanner.engine;

import scanner.engine.callback.CancelCheck;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * scanPackages walks the targets in order. For each package it builds one ScanGroup, hands it to
 * onResult with finish true only for the last, then calls onProgress with the share done; for
 * example, 3 targets give 33, 66 and 100. isStopped is asked before each target, so a stop skips
 * the rest and no finish arrives. A quick scan looks only under rootPaths[0]. waitForResult polls
 * the thread kept by the last async scan, and release only forgets it. The options and cache path
 * are stored but never read.
 */
public class JunkScanEngine {
    public static class ScanTarget {
        public int mode;
        public String packageName;
    }

    public static class DescInfo {
        public String title;
        public String summary;
    }

    /** One rule's finding. pathType 1 is a folder (path); 3, 4, 7 and 8 are file lists (paths). */
    public static class ScanEntry2 {
        public boolean enabled;
        public boolean recommended;
        /** 1 cache, 2 data. */
        public int cleanType;
        public int keepDays;
        public DescInfo descInfo;
        public int pathType;
        public String path;
        public String[] paths;
        public int fileType;
        public String ruleId;
        public int extraType;
        public int adFlag;
        public int contentType;
        public int sortOrder;
        public String name;
    }

    public static class GroupResult {
        /** 3 when rules matched. */
        public int state;
        /** How many entries matched. */
        public int apkCount;
        public List<ScanEntry2> apkEntries = new ArrayList<>();
        public List<ScanEntry2> cacheEntries = new ArrayList<>();
    }

    public static class ScanGroup {
        public ScanTarget target;
        /** 0 when the package was scanned. */
        public int status;
        public GroupResult result = new GroupResult();
        /** 3 app cache. */
        public int category;
        public String groupName;
    }

    public interface ScanEngineCallback {
        boolean isStopped();

        void onProgress(int progress);

        void onResult(int resultCode, Collection<ScanGroup> groups, boolean finish);
    }

    public static final String RULE_APP_CACHE = "1";

    private boolean quickScan;
    private int engineOptions;
    private String cachePath;
    private String[] rootPaths = new String[0];
    private Thread worker;

    public void setQuickScan(boolean quickScan) {
        this.quickScan = quickScan;
    }

    /** Kept for the rules that read options; the app-cache rule reads none. */
    public void setEngineOptions(int options) {
        this.engineOptions = options;
    }

    /** Where the engine may keep files; this stand-in keeps none. */
    public void setCachePath(String cachePath) {
        this.cachePath = cachePath;
    }

    public void setRootPaths(String[] rootPaths) {
        this.rootPaths = rootPaths;
    }

    /** Scans the targets, on a worker thread when async (then waitForResult waits for it). */
    public void scanPackages(final List<ScanTarget> targets, final ScanEngineCallback callback, boolean async, boolean unused) {
        Runnable scan = new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < targets.size() && !callback.isStopped(); i++) {
                    callback.onResult(0, Collections.singletonList(scan(targets.get(i))), i == targets.size() - 1);
                    callback.onProgress((i + 1) * 100 / targets.size());
                }
            }
        };
        if (async) {
            worker = new Thread(scan, "JunkScanEngine");
            worker.start();
        } else {
            scan.run();
        }
    }

    private ScanGroup scan(ScanTarget target) {
        ScanGroup group = new ScanGroup();
        group.target = target;
        group.category = 3;
        group.groupName = target.packageName;
        for (int i = 0; i < (quickScan ? Math.min(1, rootPaths.length) : rootPaths.length); i++) {
            File cache = new File(rootPaths[i], "Android/data/" + target.packageName + "/cache");
            if (cache.isDirectory()) {
                ScanEntry2 entry = new ScanEntry2();
                entry.enabled = true;
                entry.recommended = true;
                entry.cleanType = 1;
                entry.pathType = 1;
                entry.path = cache.getAbsolutePath();
                entry.ruleId = RULE_APP_CACHE;
                entry.name = cache.getName();
                entry.descInfo = new DescInfo();
                entry.descInfo.title = "Cache";
                entry.descInfo.summary = "";
                group.result.cacheEntries.add(entry);
            }
        }
        group.result.apkCount = group.result.cacheEntries.size();
        group.result.state = group.result.apkCount > 0 ? 3 : 0;
        return group;
    }

    /**
     * Waits up to timeoutMs for an async scan, asking cancel every 50 ms. Returns 1 when the scan
     * ended, 0 when it timed out or was cancelled.
     */
    public int waitForResult(long timeoutMs, boolean unused, CancelCheck cancel) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        try {
            while (worker != null && worker.isAlive()) {
                if (System.currentTimeMillis() > deadline || cancel != null && cancel.shouldAbort()) {
                    return 0;
                }
                worker.join(50);
            }
        } catch (InterruptedException e) {
            return 0;
        }
        return 1;
    }

    public void release() {
        worker = null;
    }
}
