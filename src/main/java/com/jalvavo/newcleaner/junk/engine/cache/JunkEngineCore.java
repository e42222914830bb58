/*
 * Runs as a process-wide singleton that hands every scan and clean to one single-thread executor,
 * so they run one after another on that thread. startScan and startClean are synchronized gates
 * that set the volatile state before queuing work. scan and clean reset the state to IDLE in
 * finally blocks, always followed by their end event. Each scan stage adds non-empty JunkScanItems
 * to the shared synchronized scanResults through found; readers such as getJunkItems copy from
 * that list under its lock. A clean works through the list captured from setCleanItems and removes
 * each processed item from scanResults, while stopScan raises a flag that the stages and the scan
 * tasks, through EngineController, poll.
 */
package com.jalvavo.newcleaner.junk.engine.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.jalvavo.basemodule.log.Logger;
import com.jalvavo.newcleaner.MyApplication;
import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.junk.data.CacheItem;
import com.jalvavo.newcleaner.junk.data.ScanSummary;
import com.jalvavo.newcleaner.junk.db.whitelist.CacheWhiteListDao;
import com.jalvavo.newcleaner.junk.db.whitelist.JunkApkWhiteListDao;
import com.jalvavo.newcleaner.junk.db.whitelist.WhiteListDao;
import com.jalvavo.newcleaner.junk.engine.bean.JunkItem;
import com.jalvavo.newcleaner.junk.engine.bean.JunkItem3;
import com.jalvavo.newcleaner.junk.engine.bean.JunkScanItem;
import com.jalvavo.newcleaner.junk.engine.task.CacheScanTask;
import com.jalvavo.newcleaner.junk.engine.task.ObsoleteThumbnailScanner;
import com.jalvavo.newcleaner.junk.engine.task.ScanEvents;
import com.jalvavo.newcleaner.junk.process.RunningProcessScanner;
import com.jalvavo.newcleaner.junk.process.ScanConfig;
import com.jalvavo.newcleaner.junk.process.ScanController;
import com.jalvavo.newcleaner.junk.process.ScanEventListener;
import com.jalvavo.newcleaner.junk.process.ScanProgressListener;
import com.jalvavo.newcleaner.junk.process.ScanTask;
import com.jalvavo.newcleaner.junk.regdir.EntryFactory;
import com.jalvavo.newcleaner.junk.regdir.RegularDirRouter;
import com.jalvavo.newcleaner.junk.regdir.ResidualItem.PackageData;
import com.jalvavo.newcleaner.junk.residual.PackageResidualQuery;
import com.jalvavo.newcleaner.junk.uninstall.UninstallRemain;
import com.jalvavo.newcleaner.junk.utils.DeviceStateUtils;
import com.jalvavo.newcleaner.junk.utils.system.SystemCacheManager;
import com.jalvavo.newcleaner.junk.utils.system.SystemPackages;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cleaner.data.entry.JunkEntry;
import cleaner.data.entry.ResultChecker;
import cleaner.residual.model.ResidualItem;

/**
 * The junk engine: scans each junk category on a background thread, collects what it finds, and
 * deletes the items chosen for cleaning. Events go to the registered JunkEngine.EngineListeners:
 * 0 package scanned, 10 progress, 35 size found, 1000000001 summary, then per category 3 (memory),
 * 5 (app caches), 27 (leftovers), 12 and 26 (ad junk), 25 (APKs), 4 (temporary files, one per
 * storage volume), and 28 at the end of the scan; 16 per cleaned item and 13 at the end of a clean.
 * The white lists are honoured: app caches (CacheWhiteList), leftovers (ResidualFileWhiteList) and
 * APK files (JunkApkWhiteList).
 */
public class JunkEngineCore implements JunkEngine {
    /** JunkGroup flags of the categories. */
    public static final int CATEGORY_APP_CACHE = 0;
    public static final int CATEGORY_RESIDUAL = 1;
    public static final int CATEGORY_AD = 2;
    public static final int CATEGORY_APK = 3;
    public static final int CATEGORY_SYSTEM_CACHE = 4;
    public static final int CATEGORY_MEMORY = 5;

    /**
     * Progress steps per scan. scan calls step exactly six times, once after each stage, so the
     * step events of a finished scan add up to this total.
     */
    private static final int STEPS = 6;
    /**
     * walk stops listing once depth passes 8. A root's own entries are depth 0, so the contents of
     * folders up to eight levels below a root are still examined.
     */
    private static final int MAX_DEPTH = 8;
    /**
     * Matched against the lower-cased name, so ADS or AdCache also match. A matching folder is
     * taken whole and is not descended into.
     */
    private static final List<String> AD_DIR_NAMES = Arrays.asList("ads", ".ads", "adcache", ".adcache", "ad_cache");
    /**
     * Created eagerly at class load; every caller shares this one engine, its results and its
     * listeners.
     */
    private static final JunkEngineCore INSTANCE = new JunkEngineCore();

    /**
     * Public switches that scan reads stage by stage. All start false, so a scan with none set
     * still walks storage and posts every stage event, but finds nothing.
     */
    public boolean includeSystemCache;
    public boolean includeResidual;
    public boolean includeApk;
    public boolean includeAds;
    public boolean includeMemory;
    public boolean includeMedia;
    public boolean includeLargeFiles;

    /**
     * Copy-on-write, so post can iterate without locking while listeners are added or removed,
     * even from inside a callback.
     */
    private final CopyOnWriteArrayList<EngineListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Single calls on this synchronized wrapper are atomic, but iterating it needs its lock held,
     * as getJunkItems does.
     */
    private final List<JunkScanItem> scanResults = Collections.synchronizedList(new ArrayList<JunkScanItem>());
    /**
     * One worker thread, so queued scans and cleans run strictly in submission order and never at
     * the same time.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Read from caller threads and written from the worker, hence volatile.
     */
    private volatile EngineState state = EngineState.IDLE;
    /**
     * Set by stopScan and cleared only when startScan accepts a new scan. The stages, walk and
     * EngineController.isCancelled all poll it.
     */
    private volatile boolean stopRequested;
    private final EngineController controller = new EngineController();
    /**
     * Cleared by setScanEnabled(false) during a clean and set again in clean's finally block.
     */
    private volatile boolean scanEnabled = true;
    /**
     * Replaced as a whole by setCleanItems; startClean captures the current list when it queues
     * the clean.
     */
    private List<JunkScanItem> cleanItems = new ArrayList<>();

    public static JunkEngineCore getInstance() {
        return INSTANCE;
    }

    public EngineState getState() {
        return state;
    }

    public void setState(EngineState state) {
        this.state = state;
    }

    public void addListener(EngineListener listener) {
        // addIfAbsent keeps a listener from being registered twice, so it never receives an event
        // twice.
        listeners.addIfAbsent(listener);
    }

    public void addCleanListener(EngineListener listener) {
        addListener(listener);
    }

    public void removeListener(EngineListener listener) {
        listeners.remove(listener);
    }

    /** Disabling lasts until the running clean ends (a clean that already ended is not affected). */
    public void setScanEnabled(boolean enabled) {
        // Example: false while CLEANING stores false, which blocks startScan until clean's finally
        // block sets it true again. False while IDLE or SCANNING stores true, so the call has no
        // effect.
        scanEnabled = enabled || state != EngineState.CLEANING;
    }

    /**
     * Returns the live synchronized list itself; a caller that iterates it has to lock on it.
     */
    public List<JunkScanItem> getScanResults() {
        return scanResults;
    }

    public void setCleanItems(List<JunkScanItem> items) {
        // Copies the list, so later changes to the caller's list do not alter what the next clean
        // processes.
        cleanItems = new ArrayList<>(items);
    }

    /**
     * Starts a scan of the included categories unless one is running or scanning is disabled.
     *
     * @param flag        the caller's scan flag
     * @param clearBefore drop the results of the previous scan first
     */
    public synchronized void startScan(int flag, boolean clearBefore) {
        // A second call while scanning or cleaning is dropped rather than queued.
        if (!scanEnabled || state != EngineState.IDLE) {
            return;
        }
        if (clearBefore) {
            // With clearBefore false, new finds are appended to the items of the previous scan.
            scanResults.clear();
        }
        // Set before the task is queued, so a repeated startScan is turned away even before the
        // worker starts.
        state = EngineState.SCANNING;
        // Clears a stop left over from the previous scan; without this, every stage of the new
        // scan would be skipped.
        stopRequested = false;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                scan();
            }
        });
    }

    public void stopScan() {
        // Does nothing to a running clean, since clean never reads this flag. It is set before the
        // controller call, so tasks polling isCancelled already see it when onStop runs.
        stopRequested = true;
        // Calls onStop on every scan-task listener registered with the controller.
        controller.stop();
    }

    /** Deletes the items given to setCleanItems; memory items stop their app. */
    public synchronized void startClean(int flag) {
        if (state == EngineState.CLEANING) {
            return;
        }
        // A clean requested during a scan is queued behind the scan on the single worker thread.
        state = EngineState.CLEANING;
        // Captured now, so a later setCleanItems replaces the field but not the list this clean
        // works through.
        final List<JunkScanItem> items = cleanItems;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                clean(items);
            }
        });
    }

    /**
     * @param includeUnchecked also return the items not chosen for cleaning
     * @param category         a JunkGroup flag, or -1 for all
     * @param sortBySize       largest first
     */
    public List<JunkScanItem> getJunkItems(boolean includeUnchecked, int category, boolean sortBySize) {
        List<JunkScanItem> result = new ArrayList<>();
        // Holds the list's lock for the whole iteration, which a synchronizedList requires.
        synchronized (scanResults) {
            for (JunkScanItem item : scanResults) {
                // Example: category 3 with includeUnchecked false keeps only checked APK items,
                // and -1 turns the category filter off.
                if ((category == -1 || item.getFlag() == category) && (includeUnchecked || item.isChecked())) {
                    result.add(item);
                }
            }
        }
        if (sortBySize) {
            // Sorts the private copy outside the lock. Long.compare(b, a) orders largest first, so
            // sizes 10, 300, 50 become 300, 50, 10.
            Collections.sort(result, new Comparator<JunkScanItem>() {
                @Override
                public int compare(JunkScanItem a, JunkScanItem b) {
                    return Long.compare(b.getSize(), a.getSize());
                }
            });
        }
        return result;
    }

    public long getTotalJunkSize() {
        return getCategorySize(-1);
    }

    /** The apps' caches (category 0). */
    public long getSystemCacheSize() {
        return getCategorySize(CATEGORY_APP_CACHE);
    }

    /** Leftovers of removed apps (category 1). */
    public long getPowerSize() {
        return getCategorySize(CATEGORY_RESIDUAL);
    }

    /** Ad junk (category 2). */
    public long getMediaSize() {
        return getCategorySize(CATEGORY_AD);
    }

    /** APK files (category 3). */
    public long getResourceSize() {
        return getCategorySize(CATEGORY_APK);
    }

    /** Temporary and thumbnail files (category 4). */
    public long getTempCacheSize() {
        return getCategorySize(CATEGORY_SYSTEM_CACHE);
    }

    private long getCategorySize(int category) {
        long size = 0;
        // Counts unchecked items too, so this is what was found rather than what a clean would
        // free; for example a checked 400-byte item and an unchecked 100-byte item give 500.
        for (JunkScanItem item : getJunkItems(true, category, false)) {
            size += item.getSize();
        }
        return size;
    }

    private void post(int event, int arg1, int arg2, Object object) {
        // Delivered synchronously on the caller's thread, which for scan and clean events is the
        // worker thread. A listener that throws stops delivery to the listeners after it, and the
        // exception propagates into the running stage.
        for (EngineListener l : listeners) {
            l.onEngineEvent(event, arg1, arg2, object);
        }
    }

    private void found(JunkScanItem item) {
        // Items with no bytes, such as a temp-files item on a volume holding no .tmp, .temp or
        // .log files, are dropped and never reported.
        if (item.getSize() <= 0) {
            return;
        }
        scanResults.add(item);
        // The payload is the item's size in bytes, boxed as a Long.
        post(35, 0, 0, item.getSize());
    }

    private void step() {
        post(10, 1, STEPS, null);
    }

    private void scan() {
        Context context = MyApplication.Companion.getContext();
        // Fetched once and shared by the leftover, walk and temp-file stages, so all of them see
        // the same volumes.
        List<File> roots = DeviceStateUtils.getStorageRoots();
        UpdateInfo summary = new UpdateInfo();
        try {
            if (includeMemory && !stopRequested) {
                long memory = scanMemory(context);
                summary.update(1, 0, 0, 0, 0, memory, memory, 0, 0, 0, 0);
            }
            // Posted whether or not the memory stage ran.
            post(1000000001, 0, 0, summary);
            post(3, 0, 0, null);
            step();
            if (includeSystemCache && !stopRequested) {
                scanAppCaches();
            }
            post(5, 0, 0, null);
            step();
            if (includeResidual && !stopRequested) {
                scanResiduals(roots);
            }
            post(27, 0, 0, null);
            step();
            // One storage walk feeds three stages (ads, APKs, temp files), so storage is listed
            // only once per scan.
            List<File> adDirs = new ArrayList<>();
            List<File> apks = new ArrayList<>();
            List<File> tempFiles = new ArrayList<>();
            post(12, 0, 0, null);
            // The walk runs whatever the include flags say; the flags only decide which of its
            // lists are turned into items.
            for (File root : roots) {
                walk(root, 0, adDirs, apks, tempFiles);
            }
            // The ad and APK stages do not test stopRequested themselves; a stop reaches them
            // through walk returning early with shorter lists.
            if (includeAds) {
                for (File dir : adDirs) {
                    // Each ad folder becomes its own item, named after the folder and without a
                    // package.
                    JunkScanItem item = new JunkScanItem(CATEGORY_AD, CleanerConstants.CacheType.AD, dir.getName(), null);
                    item.addPath(dir.getAbsolutePath(), sizeOf(dir));
                    found(item);
                }
            }
            post(26, 0, 0, null);
            step();
            if (includeApk) {
                scanApks(context, apks);
            }
            post(25, 0, 0, null);
            step();
            for (File root : roots) {
                // When SystemCacheManager.isInCleanedTime() is true, the temp stage is skipped on
                // every volume.
                if (includeMedia && !stopRequested && !SystemCacheManager.isInCleanedTime()) {
                    scanTempFiles(context, root, tempFiles);
                }
                // Posted once per root even when the stage is skipped, so listeners always get one
                // event 4 per volume.
                post(4, 0, 0, null);
            }
            step();
            // The totals are read back from scanResults, so they include items kept from an
            // earlier scan when clearBefore was false.
            summary.update(2, 100, getTotalJunkSize(), getTotalJunkSize(), 0,
                    summary.processScanSize, summary.processCheckedScanSize, 0,
                    getTempCacheSize(), getTempCacheSize(), 0);
            post(1000000001, 0, 0, summary);
        } finally {
            // The finally block brings the engine back to IDLE and posts 28 even when a stage
            // throws; the exception still leaves scan afterwards.
            state = EngineState.IDLE;
            post(28, 0, 0, null);
        }
    }

    /**
     * One item per running app the process scan (RunningProcessScanner) lists, with its memory;
     * apps it may not stop start unchecked. Returns the memory total.
     */
    private long scanMemory(Context context) {
        ScanConfig config = new ScanConfig();
        config.scanType = 1;
        config.fetchMemory = true;
        // A one-element array lets the anonymous listener hand the summary back to this method.
        final ScanSummary[] result = new ScanSummary[1];
        new RunningProcessScanner(context, config).scan(new ScanTask.ScanListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onItem(CacheItem item) {
                // Forwards each process as engine event 0 with its package name as payload.
                post(0, 0, 0, item.getPackageName());
            }

            @Override
            public void onResult(ScanSummary summary) {
            }

            @Override
            public void onFinish(ScanSummary summary) {
                result[0] = summary;
            }
        });
        // If onFinish has not delivered a summary by the time scan returns, this stage reports 0
        // and adds no items.
        if (result[0] == null) {
            return 0;
        }
        for (CacheItem app : result[0].getItems()) {
            // Processes marked ignored produce no item.
            if (!app.ignored) {
                JunkScanItem item = new JunkScanItem(CATEGORY_MEMORY, CleanerConstants.CacheType.MEMORY,
                        appName(context, app.getPackageName()), app.getPackageName());
                item.addSize(app.getMemory());
                // Overrides JunkScanItem's default of true, so an app whose isRemovable is false
                // starts unchecked and stays out of a clean unless checked.
                item.setChecked(app.isRemovable());
                found(item);
            }
        }
        // Returns the summary's own total rather than a sum of the items created above.
        return result[0].getTotalMemory();
    }

    /** The app caches (CacheScanTask) of the installed apps not on the cache white list. */
    private void scanAppCaches() {
        List<PackageInfo> packages = SystemPackages.getInstance().getInstalledPackages();
        // A null package list ends the stage with nothing found; scan still posts event 5
        // afterwards.
        if (packages == null) {
            return;
        }
        final Context context = MyApplication.Companion.getContext();
        CacheWhiteListDao whiteList = new CacheWhiteListDao();
        List<PackageInfo> asked = new ArrayList<>();
        for (PackageInfo info : packages) {
            // White-listed packages are never handed to the task, so their caches cannot be found.
            if (!whiteList.isWhiteListed(info.packageName)) {
                asked.add(info);
            }
        }
        // Groups every cache folder of one package into a single item, keyed by package name.
        final Map<String, JunkScanItem> byPackage = new HashMap<>();
        CacheScanTask task = new CacheScanTask();
        task.setPackages(asked);
        task.setFlags(CacheScanTask.FLAG_FILE_CACHE | CacheScanTask.FLAG_EMPTY_DIRS);
        task.setListener(new ScanProgressListener() {
            @Override
            public void onEvent(int event, int arg1, int arg2, Object data) {
                // Task event 2 carries the package being scanned and is forwarded as engine event
                // 0. Task event 3 carries a JunkItem, which is kept only when it is checked.
                if (event == 2) {
                    post(0, 0, 0, data);
                } else if (event == 3 && ((JunkItem) data).isChecked()) {
                    JunkItem cache = (JunkItem) data;
                    JunkScanItem item = byPackage.get(cache.getPackageName());
                    if (item == null) {
                        item = new JunkScanItem(CATEGORY_APP_CACHE, CleanerConstants.CacheType.SDCACHE,
                                appName(context, cache.getPackageName()), cache.getPackageName());
                        byPackage.put(cache.getPackageName(), item);
                    }
                    // Each kept JunkItem adds its path and byte size to its package's item.
                    item.addPath(cache.getPath(), cache.getSize());
                }
            }
        });
        task.start(controller);
        // found is called only after start returns, for whatever the listener has gathered by
        // then.
        for (JunkScanItem item : byPackage.values()) {
            found(item);
        }
    }

    /**
     * Folders under Android/data and Android/obb of apps no longer installed, with the other
     * folders the residual cloud (UninstallRemain, PackageResidualQuery) and the local residual
     * database (RegularDirRouter) name for them.
     */
    private void scanResiduals(List<File> roots) {
        WhiteListDao whiteList = new WhiteListDao();
        // Keyed by folder name, which is taken as the package name, so a package's data and obb
        // folders on every root merge into one item.
        Map<String, JunkScanItem> removed = new HashMap<>();
        for (File root : roots) {
            for (String area : new String[]{"Android/data", "Android/obb"}) {
                File[] dirs = new File(root, area).listFiles();
                if (dirs == null) {
                    continue;
                }
                for (File dir : dirs) {
                    String pkg = dir.getName();
                    // A stop here returns before found is reached, so leftovers gathered so far in
                    // this stage are dropped.
                    if (stopRequested) {
                        return;
                    }
                    // Skips plain files, packages that are installed and packages on the leftover
                    // white list.
                    if (!dir.isDirectory() || SystemPackages.getInstance().isInstalled(pkg) || whiteList.containsProcess(pkg)) {
                        continue;
                    }
                    JunkScanItem item = removed.get(pkg);
                    if (item == null) {
                        item = new JunkScanItem(CATEGORY_RESIDUAL, CleanerConstants.CacheType.RESIDUAL, pkg, pkg);
                        removed.put(pkg, item);
                    }
                    item.addPath(dir.getAbsolutePath(), sizeOf(dir));
                    // The residual cloud knows the package's other folders on storage.
                    UninstallRemain remain = new UninstallRemain(pkg, MyApplication.Companion.getContext());
                    // Called for each matching folder, so a package found under both data and obb
                    // is looked up twice; addResidualPath's duplicate check keeps its paths from
                    // doubling.
                    if (remain.fetchRemainFromCloud()) {
                        for (String path : remain.paths) {
                            addResidualPath(item, new File(path));
                        }
                    }
                }
            }
        }
        if (removed.isEmpty() || stopRequested) {
            return;
        }
        // A failure in the residual query is logged, and the stage goes on to the local database
        // with what it already has.
        try {
            for (ResidualItem answer : PackageResidualQuery.create().queryPackages(new ArrayList<>(removed.keySet()))) {
                // answer.details being null means no further folders for that package.
                for (int i = 0; answer.details != null && i < answer.details.dirs.size(); i++) {
                    addResidualDir(roots, removed.get(answer.packageName), answer.details.dirs.get(i));
                }
            }
        } catch (Exception e) {
            Logger.logStackTrace(e);
        }
        List<JunkEntry> entries = new ArrayList<>();
        for (String pkg : removed.keySet()) {
            entries.add(EntryFactory.create(pkg, "en"));
        }
        // loadRegularDirs fills the entries in place; the loop below reads each entry's detail and
        // casts its extra to PackageData.
        new RegularDirRouter(MyApplication.Companion.getContext(), new ScanConfig()).loadRegularDirs(0, entries);
        for (JunkEntry entry : entries) {
            PackageData data = (PackageData) entry.extra;
            // Folders are added only for entries whose detail ResultChecker accepts and that list
            // subDirs.
            for (int i = 0; ResultChecker.isValid(entry.detail) && data.subDirs != null && i < data.subDirs.size(); i++) {
                addResidualDir(roots, removed.get(data.packageName), data.subDirs.get(i).dir);
            }
        }
        for (JunkScanItem item : removed.values()) {
            found(item);
        }
    }

    /** Adds dir (relative to a storage root) on each root where it exists. */
    private void addResidualDir(List<File> roots, JunkScanItem item, String dir) {
        // Example: dir "DCIM/x" with roots A and B adds A/DCIM/x and B/DCIM/x, each only if it
        // exists.
        for (File root : roots) {
            addResidualPath(item, new File(root, dir));
        }
    }

    private void addResidualPath(JunkScanItem item, File file) {
        // Skips missing paths and paths already listed, so a folder named by the cloud, the query
        // and the local database is counted once.
        if (file.exists() && !item.getPaths().contains(file.getAbsolutePath())) {
            item.addPath(file.getAbsolutePath(), sizeOf(file));
        }
    }

    /** APK files not on the APK white list. */
    private void scanApks(Context context, List<File> apks) {
        JunkApkWhiteListDao whiteList = new JunkApkWhiteListDao();
        for (File apk : apks) {
            if (whiteList.isWhiteListed(apk.getAbsolutePath())) {
                continue;
            }
            JunkScanItem item = new JunkScanItem(CATEGORY_APK, CleanerConstants.CacheType.APK, apk.getName(), null);
            // getPackageArchiveInfo returns null when the file cannot be parsed as a package, and
            // the item then keeps no package name.
            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apk.getAbsolutePath(), 0);
            if (info != null) {
                // Built anew rather than updated, because JunkScanItem's package name is final.
                item = new JunkScanItem(CATEGORY_APK, CleanerConstants.CacheType.APK, apk.getName(), info.packageName);
            }
            item.addPath(apk.getAbsolutePath(), apk.length());
            found(item);
        }
    }

    /**
     * The obsolete thumbnails (ObsoleteThumbnailScanner, on the primary volume) and the temporary
     * and log files of one volume.
     */
    private void scanTempFiles(Context context, File root, List<File> tempFiles) {
        // Thumbnails are scanned only on the primary volume; the other volumes get just their temp
        // files.
        if (root.equals(Environment.getExternalStorageDirectory())) {
            final JunkItem3[] thumbnails = new JunkItem3[1];
            ObsoleteThumbnailScanner scanner = new ObsoleteThumbnailScanner();
            scanner.setListener(new ScanProgressListener() {
                @Override
                public void onEvent(int event, int arg1, int arg2, Object data) {
                    if (data instanceof ScanEvents.ItemUpdate) {
                        // Keeps only the last ItemUpdate delivered; each one replaces the one
                        // before.
                        thumbnails[0] = ((ScanEvents.ItemUpdate) data).updated;
                    }
                }
            });
            scanner.scan(controller);
            if (thumbnails[0] != null) {
                JunkScanItem item = new JunkScanItem(CATEGORY_SYSTEM_CACHE, CleanerConstants.CacheType.USELESSTHUMBNAIL,
                        thumbnails[0].getTitle(), null);
                for (String path : thumbnails[0].getPaths()) {
                    // The size is summed from the file lengths on disk, not taken from the
                    // JunkItem3's own size.
                    item.addPath(path, new File(path).length());
                }
                found(item);
            }
        }
        JunkScanItem temp = new JunkScanItem(CATEGORY_SYSTEM_CACHE, CleanerConstants.CacheType.TEMPFILE,
                context.getString(R.string.junk_item_temp_files), null);
        // The trailing separator keeps sibling volumes apart: with root /storage/emulated/0 the
        // prefix is /storage/emulated/0/, so /storage/emulated/01/a.tmp does not match.
        String rootPath = root.getAbsolutePath() + File.separator;
        for (File f : tempFiles) {
            if (f.getAbsolutePath().startsWith(rootPath)) {
                temp.addPath(f.getAbsolutePath(), f.length());
            }
        }
        // Reported even when no files matched; found then drops it because its size is zero.
        found(temp);
    }

    /**
     * Collects ad folders, APK files and temporary files below dir, skipping Android/ (app data is
     * scanned by the app cache and leftover steps) and the thumbnail cache.
     */
    private void walk(File dir, int depth, List<File> adDirs, List<File> apks, List<File> tempFiles) {
        File[] files = dir.listFiles();
        // listFiles is null for unreadable folders. The depth and stop checks come after the
        // listing, so a too-deep or stopped call returns with nothing added.
        if (files == null || depth > MAX_DEPTH || stopRequested) {
            return;
        }
        for (File f : files) {
            String name = f.getName();
            String lower = name.toLowerCase();
            if (f.isDirectory()) {
                // Android is skipped only directly under a root, while .thumbnails is skipped at
                // any depth.
                if (depth == 0 && name.equals("Android") || name.equals(".thumbnails")) {
                    continue;
                }
                // An ad folder is collected whole and not walked into, so APKs or temp files
                // inside it are not listed on their own.
                if (AD_DIR_NAMES.contains(lower)) {
                    adDirs.add(f);
                } else {
                    walk(f, depth + 1, adDirs, apks, tempFiles);
                }
            } else if (lower.endsWith(".apk")) {
                apks.add(f);
            } else if (lower.endsWith(".tmp") || lower.endsWith(".temp") || lower.endsWith(".log")) {
                tempFiles.add(f);
            }
        }
    }

    private void clean(List<JunkScanItem> items) {
        Context context = MyApplication.Companion.getContext();
        try {
            for (JunkScanItem item : items) {
                // Memory items delete nothing; they stop their app through
                // ActivityManager.killBackgroundProcesses.
                if (item.getFlag() == CATEGORY_MEMORY) {
                    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    am.killBackgroundProcesses(item.getPackageName());
                } else {
                    for (String path : item.getPaths()) {
                        delete(new File(path));
                    }
                }
                // Each processed item leaves scanResults and is posted as event 16 with the
                // JunkScanItem itself as payload, whether or not its files are gone.
                scanResults.remove(item);
                post(16, 0, 0, item);
            }
        } finally {
            // Resets the state and re-enables scanning even if an item throws, so a failed clean
            // cannot leave scanning blocked.
            state = EngineState.IDLE;
            scanEnabled = true;
            post(13, 0, 0, null);
        }
    }

    /** Deletes a file, or a folder with all it holds. */
    public static void delete(File file) {
        // listFiles is null for a plain file, which ends the recursion there. Children are deleted
        // first because File.delete does not remove a folder that still has contents.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    static long sizeOf(File file) {
        // Example: a folder holding a 100-byte file and a subfolder with a 50-byte file gives 150;
        // a missing path gives 0.
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static String appName(Context context, String pkg) {
        try {
            PackageManager pm = context.getPackageManager();
            return pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0)).toString();
        } catch (Exception e) {
            // Falls back to the package name on any failure, such as a package that is no longer
            // installed.
            return pkg;
        }
    }

    /** What the scan tasks ask the engine: stopped by stopScan (stop reason 2). */
    private class EngineController implements ScanController {
        /**
         * Listener slots. An id is the slot index, so a removal nulls its slot instead of shifting
         * the ids after it; the list only grows.
         */
        private final List<ScanEventListener> eventListeners = new ArrayList<>();

        @Override
        public boolean isCancelled() {
            return stopRequested;
        }

        /** The engine's state in the scan tasks' numbers: idle, scanning, or done scanning (cleaning). */
        @Override
        public int getState() {
            // Maps CLEANING to the scanner's done state, since that is the only remaining state.
            return state == EngineState.IDLE ? ObsoleteThumbnailScanner.STATE_IDLE
                    : state == EngineState.SCANNING ? ObsoleteThumbnailScanner.STATE_SCANNING : ObsoleteThumbnailScanner.STATE_DONE;
        }

        @Override
        public int getStopReason() {
            return stopRequested ? 2 : 0;
        }

        @Override
        public synchronized int addEventListener(ScanEventListener listener) {
            eventListeners.add(listener);
            // Example: the third listener added gets id 2, and removing id 0 later leaves id 2
            // pointing at the same listener.
            return eventListeners.size() - 1;
        }

        @Override
        public synchronized void removeEventListener(int id) {
            if (id >= 0 && id < eventListeners.size()) {
                eventListeners.set(id, null);
            }
        }

        /**
         * Skips nulled slots. It is synchronized with add and remove, so the list cannot change
         * during the loop.
         */
        synchronized void stop() {
            for (ScanEventListener listener : eventListeners) {
                if (listener != null) {
                    listener.onStop();
                }
            }
        }
    }
}
