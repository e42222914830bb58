/*
 * open creates the singleton around the application context and re-runs VirusEngine2 and
 * InitHelper setup on every call. startQuickScan moves the work onto VirusEngine2's executor.
 * There runQuickScan builds one ScanEntry per package, keyed by package name and carrying the
 * APK's md5, and paces the progress by the delivery's verdict count. isVirus builds the same entry
 * but flags it so the delivery routes its verdict to a per-package listener. The privacy helpers
 * read or change the clipboard and the browser provider, logging instead of throwing.
 */
package com.jalvavo.newcleaner.virusengine;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import com.jalvavo.basemodule.log.Logger;
import com.jalvavo.newcleaner.virusengine.boost.AppProcessInfo;
import com.jalvavo.newcleaner.virusengine.boost.RunningAppScanner;
import com.jalvavo.newcleaner.virusengine.boost.ScanCallback;
import com.jalvavo.newcleaner.virusengine.entry.BugInfo;
import com.jalvavo.newcleaner.virusengine.entry.MemoryScanInfo;
import com.jalvavo.newcleaner.virusengine.entry.PrivacyInfo;
import com.jalvavo.newcleaner.virusengine.entry.ScanEntry;
import com.jalvavo.newcleaner.virusengine.func_interface.IRealTimeScanListener;
import com.jalvavo.newcleaner.virusengine.func_interface.IScanListener;
import com.jalvavo.newcleaner.virusengine.func_interface.IScanScheduleCallback;
import com.jalvavo.newcleaner.virusengine.init.InitHelper;
import com.jalvavo.newcleaner.virusengine.scanresult.StageFrightBug;
import com.jalvavo.newcleaner.virusengine.scanresult.SwitchBug;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * The antivirus engine's front over VirusEngine2. A quick scan runs the privacy scan, the bug
 * checks and the memory scan, then sends the installed apps through VirusEngine2's queues (cached verdicts, else the
 * cloud), and drives a steady progress from 0 to 100 that waits at 90 for the last verdict.
 * Every listener call comes on the main thread.
 */
public class VirusEngine {
    /**
     * History rows are selected with bookmark = 0, so saved bookmarks are neither read nor
     * cleared.
     */
    static final Uri BROWSER_HISTORY = Uri.parse("content://browser/bookmarks");
    static final Uri BROWSER_SEARCHES = Uri.parse("content://browser/searches");
    /**
     * At 20 ms per step, the 100 progress steps last at least two seconds.
     */
    private static final long STEP_MS = 20;
    /**
     * Upper bound on the wait at 90 for missing verdicts, counted from the start of the progress
     * loop.
     */
    private static final long WAIT_LIMIT_MS = 60000;

    private static VirusEngine instance;

    private final Context context;

    private VirusEngine(Context context) {
        this.context = context;
    }

    /** The engine, set up on first use. cloudUrl, when not null, replaces the verdict server setting. */
    public static synchronized VirusEngine open(Context context, String cloudUrl) {
        if (instance == null) {
            // Only the first call creates the instance, so later contexts are used for setup but
            // never stored; the application context keeps the singleton from holding an activity.
            instance = new VirusEngine(context.getApplicationContext());
        }
        // An init failure is logged, and setup and return still happen.
        try {
            VirusEngine2.getInstance().init(context);
        } catch (Exception e) {
            Logger.logStackTrace(e);
        }
        InitHelper.getInstance().setup(context, cloudUrl);
        return instance;
    }

    public VirusEngine setScanStrategy(IScanScheduleCallback strategy) {
        VirusEngine2.getInstance().setScheduleCallback(strategy);
        return this;
    }

    /** Scans the given packages, or every installed app that is not a system app when null. */
    public void startQuickScan(final List<String> packages, final IScanListener listener) {
        VirusEngine2.getInstance().getExecutor().execute(() -> runQuickScan(packages, listener));
    }

    /** Asks about one app in real time; the listener gets the verdict once. */
    public void isVirus(String packageName, IRealTimeScanListener listener) {
        // A package that is not installed is dropped silently, and the listener is never called.
        ScanEntry entry = createEntry(packageName);
        if (entry == null) {
            return;
        }
        // 288 is the scanFlags value DefaultVirusScanDeliveryImpl checks to send the verdict to
        // the real-time listener instead of counting it.
        entry.scanFlags = 288;
        entry.scanType = 288;
        // Registered before the entry is queued, so the verdict cannot arrive before its listener.
        VirusEngine2.getInstance().addRealTimeListener(packageName, listener);
        VirusEngine2.getInstance().addEntry(entry);
    }

    public void clearPrivacyClip() {
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // Overwrites the primary clip with a plain clip that has no text; failures are only
            // logged.
            clipboard.setPrimaryClip(ClipData.newPlainText("", ""));
        } catch (Exception e) {
            Logger.logStackTrace(e);
        }
    }

    public void clearPrivacyHistory() {
        delete(BROWSER_HISTORY, "bookmark = 0");
    }

    public void clearPrivacySearch() {
        delete(BROWSER_SEARCHES, null);
    }

    private void runQuickScan(List<String> packages, final IScanListener listener) {
        VirusEngine2 engine = VirusEngine2.getInstance();
        // The cast requires the engine's delivery to be DefaultVirusScanDeliveryImpl, whose result
        // count drives the progress wait.
        final DefaultVirusScanDeliveryImpl delivery = (DefaultVirusScanDeliveryImpl) engine.getDelivery();

        // Privacy and bug results are computed and posted before any app is queued, so they reach
        // the listener first.
        final PrivacyInfo privacy = scanPrivacy();
        delivery.post(() -> listener.onPrivacyScanComplete(privacy));
        final BugInfo stageFright = new StageFrightBug().detect();
        final BugInfo switches = new SwitchBug().detect();
        delivery.post(() -> listener.onBugScanComplete(stageFright));
        delivery.post(() -> listener.onBugScanComplete(switches));
        new RunningAppScanner().scanApps(context, new ScanCallback() {
            @Override
            public void onAppScanned(AppProcessInfo info) {
            }

            @Override
            public void onScanFinished(List<AppProcessInfo> infos) {
                // Example: three processes at 100, 200 and 300 give a memory result with count 3
                // and total 600.
                long totalPss = 0;
                for (AppProcessInfo info : infos) {
                    totalPss += info.totalPss;
                }
                final MemoryScanInfo memory = new MemoryScanInfo(infos.size(), totalPss);
                delivery.post(() -> listener.onMemoryScanComplete(memory));
            }
        });

        final List<ScanEntry> entries = new ArrayList<>();
        // With null packages, every non-system app is scanned; names that are not installed are
        // skipped by createEntry.
        for (String packageName : packages != null ? packages : installedApps()) {
            ScanEntry entry = createEntry(packageName);
            if (entry != null) {
                entries.add(entry);
            }
        }
        // The order matters: the listener is added and code 0 clears the previous results before
        // entries are queued. That way getResultCount counts only this scan's verdicts, and
        // onScanStart is posted ahead of any verdict callback.
        engine.addScanListener(listener);
        engine.startScan();
        delivery.postScanInfo(0, null);
        delivery.post(() -> listener.onScanStart(entries.size()));
        engine.addEntries(entries);

        long waitEnd = System.currentTimeMillis() + WAIT_LIMIT_MS;
        for (int progress = 1; progress <= 100; progress++) {
            // Steps 1 to 90 only sleep; from 91 on, each step first waits until every entry has a
            // verdict or the deadline passes. Example: with 50 entries and 40 verdicts the
            // listener stays at 90 until the last 10 arrive or 60 s pass; with no entries nothing
            // waits.
            while (progress > 90 && delivery.getResultCount() < entries.size() && System.currentTimeMillis() < waitEnd) {
                sleep();
            }
            final float value = progress;
            delivery.post(() -> listener.onFakeProgress(value));
            sleep();
        }
        // Code 2 gives the listener the finished list, and onFakeScanFinish follows.
        delivery.postScanInfo(2, null);
        delivery.post(listener::onFakeScanFinish);
        // Removal is posted rather than done here, so it runs after every callback already queued
        // for this listener.
        delivery.post(() -> delivery.removeScanListener(listener));
    }

    private static void sleep() {
        try {
            Thread.sleep(STEP_MS);
        } catch (InterruptedException ignored) {
        }
    }

    private List<String> installedApps() {
        List<String> names = new ArrayList<>();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            // Skips system apps, this app itself and packages without applicationInfo.
            if (info.applicationInfo != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0
                    && !info.packageName.equals(context.getPackageName())) {
                names.add(info.packageName);
            }
        }
        return names;
    }

    /** The entry for an installed app, or null when it is not installed. */
    private ScanEntry createEntry(String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            ScanEntry entry = new ScanEntry();
            entry.name = packageName;
            entry.packageName = packageName;
            // The package name keys the cache and the APK's md5 is the check value, so a changed
            // APK file gives a different check value.
            entry.cacheKey = packageName;
            // Without applicationInfo, the label falls back to the package name and the path is
            // null, which makes md5 null.
            entry.appName = info.applicationInfo == null ? packageName : String.valueOf(info.applicationInfo.loadLabel(pm));
            entry.path = info.applicationInfo == null ? null : info.applicationInfo.sourceDir;
            entry.md5 = md5(entry.path);
            entry.cacheCheckValue = entry.md5;
            return entry;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The file's md5 in hex, or null when it cannot be read. */
    static String md5(String path) {
        // A null path, or one that is not a regular file, gives null without opening anything.
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // Two lowercase hex digits per byte, so the 16-byte digest becomes 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }

    private PrivacyInfo scanPrivacy() {
        PrivacyInfo info = new PrivacyInfo();
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = clipboard.getPrimaryClip();
            // Uses only the first item of the clip, and only when it coerces to non-empty text.
            if (clip != null && clip.getItemCount() > 0) {
                CharSequence text = clip.getItemAt(0).coerceToText(context);
                if (text != null && text.length() > 0) {
                    info.clipArrays.add(text.toString());
                }
            }
        } catch (Exception e) {
            Logger.logStackTrace(e);
        }
        info.historyArrays.addAll(read(BROWSER_HISTORY, "url", "bookmark = 0"));
        info.searchArrays.addAll(read(BROWSER_SEARCHES, "search", null));
        return info;
    }

    /** One column of a browser table; empty where the platform has no browser provider. */
    private List<String> read(Uri uri, String column, String selection) {
        List<String> values = new ArrayList<>();
        // try-with-resources closes the cursor; a null cursor is skipped and yields an empty list.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, selection, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        } catch (Exception e) {
            // Rows read before a failure are kept and returned.
            Logger.forTag("VirusEngine").warn("no browser data: %s", e.getMessage());
        }
        return values;
    }

    private void delete(Uri uri, String selection) {
        try {
            context.getContentResolver().delete(uri, selection, null);
        } catch (Exception e) {
            Logger.forTag("VirusEngine").warn("browser data not cleared: %s", e.getMessage());
        }
    }
}
