/*
 * Connects ProcessScanner to ProcessWhitelist for three kinds of process scan, and to
 * BoostTaskRunner for cleaning. Each async scan builds a fresh whitelist and scanner, sets a
 * filter, a result listener and optionally a ProcessCondition, then starts the scanner; scanJunk
 * instead calls scanProcesses and returns the list directly. isCleanable drops every process that
 * matches any whitelist rule. isBoostCandidate instead keeps contacts, weather, clock, keep-type
 * and system or foreground processes but marks them unchecked. Through the whitelist, both filters
 * reach FilterDatabase.getInstance, which throws until the filter file exists or initDBAsync has
 * run.
 */
package com.jalvavo.newcleaner.boost;

import com.jalvavo.basemodule.util.ResultCallback;
import com.jalvavo.newcleaner.MyApplication;
import com.jalvavo.newcleaner.cpu.CheckState;

import java.util.List;

public class BoostLoader {
    
    /**
     * Returns true only when no whitelist rule matches. The /proc reads in isSystemOrForeground
     * run last, and only for items that passed every other check.
     */
    private static boolean isCleanable(JunkItem item, ProcessWhitelist whitelist) {
        if (whitelist.isOwnApp(item)) return false;
        if (whitelist.isWhitelistedPrefix(item.packageName)) return false;
        if (whitelist.isSystemApp(item.packageName)) return false;
        if (whitelist.isContactsApp(item.packageName)) return false;
        if (whitelist.isWeatherApp(item.packageName)) return false;
        if (whitelist.isClockApp(item.packageName)) return false;
        if (whitelist.isUserWhitelisted(item.packageName)) return false;
        if (whitelist.isHomeApp(item.packageName)) return false;
        if (whitelist.isExcludedName(item.packageName)) return false;
        if (whitelist.isKeepType(item.packageName)) return false;
        if (whitelist.isSpecialType(item.packageName)) return false;
        if (whitelist.isSystemOrForeground(item)) return false;
        return true;
    }

    /**
     * Hard exclusions and a null or blank appName remove the item. Every other item is kept and
     * gets a fresh CheckState attached as a side effect.
     */
    private static boolean isBoostCandidate(JunkItem item, ProcessWhitelist whitelist) {
        if (whitelist.isOwnApp(item)) return false;
        if (whitelist.isWhitelistedPrefix(item.packageName)) return false;
        if (whitelist.isSystemApp(item.packageName)) return false;
        if (whitelist.isUserWhitelisted(item.packageName)) return false;
        if (whitelist.isHomeApp(item.packageName)) return false;
        if (whitelist.isExcludedName(item.packageName)) return false;
        if (whitelist.isSpecialType(item.packageName)) return false;
        if (item.appName == null || item.appName.trim().isEmpty()) return false;

        CheckState state = new CheckState();
        item.checkState = state;
        state.item = item;
        // Branch order decides the type, so a name containing both "contact" and "clock" gets
        // specialType 3. Only items that are neither system/foreground nor keep-type are
        // pre-checked and marked cleanable; the rest get specialType 4.
        if (whitelist.isContactsApp(item.packageName)) {
            state.checked = false;
            state.specialType = 3;
        } else if (whitelist.isWeatherApp(item.packageName)) {
            state.checked = false;
            state.specialType = 1;
        } else if (whitelist.isClockApp(item.packageName)) {
            state.checked = false;
            state.specialType = 2;
        } else if (!whitelist.isSystemOrForeground(item) && !whitelist.isKeepType(item.packageName)) {
            state.cleanable = true;
            state.checked = true;
        } else {
            state.checked = false;
            state.specialType = 4;
        }
        return true;
    }

    public static void startBoost(ScanListener listener) {
        scanAndClean(listener);
    }

    public interface ScanListener {
        void onScanned(List<JunkItem> infos);

        void onFinished(List<JunkItem> infos);

        ProcessCondition getConfig();
    }

    /**
     * Reports the filtered list through onScanned, then cleans it only if the listener's condition
     * is running at that moment. onFinished fires after cleaning, subject to BoostTaskRunner's own
     * running checks.
     */
    public static void scanAndClean(final ScanListener listener) {
        final ProcessWhitelist whitelist = new ProcessWhitelist();
        ProcessScanner scanner = ProcessScanner.create();
        scanner.filter = new ProcessScanner.ProcessFilter() {
            @Override
            public boolean accept(JunkItem item) {
                return isCleanable(item, whitelist);
            }
        };
        scanner.listener = new ProcessScanner.ResultListener() {
            @Override
            public void onResult(final List<JunkItem> list) {
                listener.onScanned(list);
                // getConfig is queried again here and for cleanAsync, separately from the value
                // set as scanner.state below.
                if (listener.getConfig().running) {
                    BoostTaskRunner.cleanAsync(MyApplication.Companion.getCurrentInstance(), list, new Runnable() {
                        @Override
                        public void run() {
                            listener.onFinished(list);
                        }
                    }, listener.getConfig());
                }
            }
        };
        scanner.state = listener.getConfig();
        scanner.start(MyApplication.Companion.getCurrentInstance());
    }

    public static void scan(final ResultCallback<List<JunkItem>> callback, ProcessCondition condition) {
        final ProcessWhitelist whitelist = new ProcessWhitelist();
        ProcessScanner scanner = ProcessScanner.create();
        scanner.filter = new ProcessScanner.ProcessFilter() {
            @Override
            public boolean accept(JunkItem item) {
                return isCleanable(item, whitelist);
            }
        };
        scanner.listener = new ProcessScanner.ResultListener() {
            @Override
            public void onResult(List<JunkItem> list) {
                callback.onResult(list);
            }
        };
        // A null condition leaves whatever state ProcessScanner.create set.
        if (condition != null) {
            scanner.state = condition;
        }
        scanner.start(MyApplication.Companion.getCurrentInstance());
    }

    /**
     * Same flow as scan but with the boost-candidate filter, so the list also holds protected
     * items that carry unchecked CheckStates.
     */
    public static void scanBoostCandidates(final ResultCallback<List<JunkItem>> callback, ProcessCondition condition) {
        final ProcessWhitelist whitelist = new ProcessWhitelist();
        ProcessScanner scanner = ProcessScanner.create();
        scanner.filter = new ProcessScanner.ProcessFilter() {
            @Override
            public boolean accept(JunkItem item) {
                return isBoostCandidate(item, whitelist);
            }
        };
        scanner.listener = new ProcessScanner.ResultListener() {
            @Override
            public void onResult(List<JunkItem> list) {
                callback.onResult(list);
            }
        };
        if (condition != null) {
            scanner.state = condition;
        }
        scanner.start(MyApplication.Companion.getCurrentInstance());
    }

    public static void cleanList(List<JunkItem> list, Runnable onComplete, ProcessCondition condition) {
        BoostTaskRunner.cleanAsync(MyApplication.Companion.getCurrentInstance(), list, onComplete, condition);
    }

    /**
     * Synchronous variant: returns null without scanning when the filter file is absent. This also
     * keeps FilterDatabase.getInstance from throwing in the keep-type and special-type checks.
     */
    public static List<JunkItem> scanJunk() {
        if (!FilterDatabase.isInstalled()) {
            return null;
        }
        final ProcessWhitelist whitelist = new ProcessWhitelist();
        ProcessScanner scanner = ProcessScanner.create();
        scanner.filter = new ProcessScanner.ProcessFilter() {
            @Override
            public boolean accept(JunkItem item) {
                return isCleanable(item, whitelist);
            }
        };
        return scanner.scanProcesses(MyApplication.Companion.getCurrentInstance());
    }
}
