/*
 * Static methods over one SharedPreferences file opened with MODE_MULTI_PROCESS. Every write uses
 * commit, so it blocks until written and reports success. The guard keys work together:
 * setGuardActive(true) stamps the start time and zeroes the post count, and addCleanCount then
 * adds to that count, which callers can compare with getPostLimit and with the start time plus
 * getGuardDuration. The enable flag is not stored here but delegated to CleanPreferences, and
 * markBound turns it on. The noisy-prompt getters expose fixed limits: one day, ten, and one hour.
 */
package com.jalvavo.newcleaner.notifyclean.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.jalvavo.newcleaner.notifyclean.NotifyCleanEngine;
import com.jalvavo.newcleaner.notifyclean.modle.CleanPreferences;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

/**
 * State of the listener side of the notification cleaner: the allowed list (":pkg::pkg:"), the
 * foreground guard, removal and clean counters, and the rules of the noisy-app prompt. Kept in the
 * same store as CleanPreferences.
 */
public class NotifyCleanChecker {
    private static final String KEY_SAVED_PKGS = "saved_pkgs";
    private static final String KEY_BOUND_TIME = "bound_time";
    private static final String KEY_GUARD_ACTIVE = "guard_active";
    private static final String KEY_GUARD_VALID = "guard_valid";
    private static final String KEY_GUARD_EXPIRED = "guard_expired";
    private static final String KEY_GUARD_START = "guard_start";
    private static final String KEY_POST_COUNT = "post_count";
    private static final String KEY_LAST_REMOVED_ID = "last_removed_id";
    private static final String KEY_LAST_REMOVED_TIME = "last_removed_time";
    private static final String KEY_RAPID_REMOVE_COUNT = "rapid_remove_count";
    /**
     * A prefix; the package name is appended, so each app gets its own counter key.
     */
    private static final String KEY_CLEAN_COUNT = "clean_count_";
    private static final String KEY_CLEANED_COUNT = "cleaned_count";
    private static final String KEY_LIST_FLAG = "list_flag";
    private static final String KEY_LAST_POSITION = "last_position";
    private static final String KEY_NOISY_PAUSED = "noisy_paused";
    private static final String KEY_NOISY_FORCE = "noisy_force";
    private static final String KEY_NOISY_LAST_TIME = "noisy_last_time";
    /**
     * 60 000 ms, returned by getGuardDuration whatever context is passed.
     */
    private static final long GUARD_DURATION = 60 * 1000L;
    /**
     * The number of posts counted in one guard window, returned by getPostLimit.
     */
    private static final int POST_LIMIT = 50;
    /**
     * 24 hours in milliseconds, returned by getNotifyInterval.
     */
    private static final long NOTIFY_INTERVAL = 24 * 60 * 60 * 1000L;
    /**
     * Returned by getMaxCount, alongside the one-hour window from getTimeWindow.
     */
    private static final int MAX_COUNT = 10;
    /**
     * 3 600 000 ms, one hour.
     */
    private static final long TIME_WINDOW = 60 * 60 * 1000L;

    /** Set while the user is sent to the notification access settings by the guide. */
    public static boolean waitingForPermission;

    /**
     * Opens the same named file as CleanPreferences, so the enable flag and these keys share one
     * store.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(CleanPreferences.PREFS_NAME, Context.MODE_MULTI_PROCESS);
    }

    public static boolean isSupported() {
        // NotificationListenerService arrived in API 18; below that, this returns false.
        return Build.VERSION.SDK_INT >= 18;
    }

    public static String getSavedPkgs(Context context) {
        // Returns an empty string when nothing was stored; needsDefaultPkgs tells that case apart
        // from a stored empty list.
        return prefs(context).getString(KEY_SAVED_PKGS, "");
    }

    public static boolean setSavedPkgs(Context context, String pkgs) {
        return prefs(context).edit().putString(KEY_SAVED_PKGS, pkgs).commit();
    }

    /** True until the allowed list has been stored once. */
    public static boolean needsDefaultPkgs(Context context) {
        // The presence of the key decides, not its value, so storing an empty string also ends
        // this state.
        return !prefs(context).contains(KEY_SAVED_PKGS);
    }

    /** An app can be cleaned when it is installed and has a launcher entry. */
    public static boolean isSupportedPkg(Context context, String pkg) {
        // Null or empty names return false without a package manager lookup.
        return !TextUtils.isEmpty(pkg) && context.getPackageManager().getLaunchIntentForPackage(pkg) != null;
    }

    public static PendingIntent getLaunchIntent(Context context, String pkg) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        // Apps without a launcher entry yield null, which the caller must handle.
        if (intent == null) {
            return null;
        }
        // Intents for different components are distinct PendingIntents, so the shared request code
        // 0 does not make packages overwrite each other; FLAG_UPDATE_CURRENT refreshes the extras
        // of a matching one.
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static boolean isEmpty(Collection<?> collection) {
        // Treats null the same as an empty collection.
        return collection == null || collection.isEmpty();
    }

    public static boolean isSameDay(Date d1, Date d2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTime(d1);
        Calendar c2 = Calendar.getInstance();
        c2.setTime(d2);
        // Compares calendar year and day of year in the default time zone, so 23:59 and 00:01 of
        // the next day count as different days.
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    /** The time of day for today, the date otherwise. */
    public static String formatTime(Context context, long time) {
        Date date = new Date(time);
        if (isSameDay(date, new Date())) {
            // DateFormat follows the user's locale and 12/24-hour setting.
            return DateFormat.getTimeFormat(context).format(date);
        }
        return DateFormat.getDateFormat(context).format(date);
    }

    public static boolean isEnabled() {
        // Takes its context from NotifyCleanEngine.getContext().
        return isEnabled(NotifyCleanEngine.getContext());
    }

    /**
     * Returns the same value as isCleanEnabled; both read CleanPreferences.
     */
    public static boolean isEnabled(Context context) {
        return CleanPreferences.isCleanEnabled(context);
    }

    public static void setEnabled(Context context, boolean enabled) {
        CleanPreferences.setCleanEnabled(context, enabled);
    }

    public static boolean isCleanEnabled(Context context) {
        return CleanPreferences.isCleanEnabled(context);
    }

    public static void disableClean(Context context) {
        // Same effect as setEnabled(context, false).
        CleanPreferences.setCleanEnabled(context, false);
    }

    /** The listener was bound: access is granted, so cleaning is on. */
    public static void markBound(Context context) {
        // Records the moment of binding first, then turns the flag on through CleanPreferences.
        prefs(context).edit().putLong(KEY_BOUND_TIME, System.currentTimeMillis()).commit();
        CleanPreferences.setCleanEnabled(context, true);
    }

    public static boolean shouldKeepForeground(Context context) {
        // Returns the same value as isCleanEnabled.
        return isCleanEnabled(context);
    }

    public static boolean isGuardActive(Context context) {
        return prefs(context).getBoolean(KEY_GUARD_ACTIVE, false);
    }

    /** Activating the guard starts its window and its post count anew. */
    public static void setGuardActive(Context context, boolean active) {
        SharedPreferences.Editor editor = prefs(context).edit().putBoolean(KEY_GUARD_ACTIVE, active);
        if (active) {
            // Deactivation leaves the old start time and count in place; only activation resets
            // them.
            editor.putLong(KEY_GUARD_START, System.currentTimeMillis()).putInt(KEY_POST_COUNT, 0);
        }
        editor.commit();
    }

    public static void setGuardValid(Context context, boolean valid) {
        prefs(context).edit().putBoolean(KEY_GUARD_VALID, valid).commit();
    }

    public static void setGuardExpired(Context context, boolean expired) {
        prefs(context).edit().putBoolean(KEY_GUARD_EXPIRED, expired).commit();
    }

    public static long getGuardStartTime(Context context) {
        return prefs(context).getLong(KEY_GUARD_START, 0L);
    }

    /**
     * Always the fixed 60 s; the context is not consulted.
     */
    public static long getGuardDuration(Context context) {
        return GUARD_DURATION;
    }

    public static int getPostCount(Context context) {
        return prefs(context).getInt(KEY_POST_COUNT, 0);
    }

    public static int getPostLimit(Context context) {
        return POST_LIMIT;
    }

    public static int getLastRemovedId(Context context) {
        return prefs(context).getInt(KEY_LAST_REMOVED_ID, 0);
    }

    public static void setLastRemovedId(Context context, int id) {
        prefs(context).edit().putInt(KEY_LAST_REMOVED_ID, id).commit();
    }

    public static long getLastRemovedTime(Context context) {
        return prefs(context).getLong(KEY_LAST_REMOVED_TIME, 0L);
    }

    public static void setLastRemovedTime(Context context, long time) {
        prefs(context).edit().putLong(KEY_LAST_REMOVED_TIME, time).commit();
    }

    public static int getRapidRemoveCount(Context context) {
        return prefs(context).getInt(KEY_RAPID_REMOVE_COUNT, 0);
    }

    public static void setRapidRemoveCount(Context context, int count) {
        prefs(context).edit().putInt(KEY_RAPID_REMOVE_COUNT, count).commit();
    }

    /** Counts cleaned notifications per app and in the current guard window. */
    public static void addCleanCount(Context context, String pkg, long count) {
        SharedPreferences p = prefs(context);
        // Adds to the per-app total and to the window's post count in one commit, casting the
        // count to int for the latter. For example, adding 3 for a package at 5 gives 8 for that
        // package and raises the window count from 10 to 13. The per-app totals are never reset
        // here.
        p.edit().putLong(KEY_CLEAN_COUNT + pkg, p.getLong(KEY_CLEAN_COUNT + pkg, 0L) + count)
                .putInt(KEY_POST_COUNT, p.getInt(KEY_POST_COUNT, 0) + (int) count).commit();
    }

    /**
     * A separate total, not derived from the per-app clean_count_ keys; only setCleanedCount
     * changes it.
     */
    public static int getCleanedCount(Context context) {
        return prefs(context).getInt(KEY_CLEANED_COUNT, 0);
    }

    public static void setCleanedCount(Context context, int count) {
        prefs(context).edit().putInt(KEY_CLEANED_COUNT, count).commit();
    }

    public static boolean isListFlagSet(Context context) {
        return prefs(context).getBoolean(KEY_LIST_FLAG, false);
    }

    public static void setListFlag(Context context, boolean set) {
        prefs(context).edit().putBoolean(KEY_LIST_FLAG, set).commit();
    }

    public static int getLastPosition(Context context) {
        // Returns -1 when no position has been saved.
        return prefs(context).getInt(KEY_LAST_POSITION, -1);
    }

    public static void saveLastPosition(Context context, int position) {
        prefs(context).edit().putInt(KEY_LAST_POSITION, position).commit();
    }

    public static boolean isPaused(Context context) {
        // Defaults to false when the key is unset.
        return prefs(context).getBoolean(KEY_NOISY_PAUSED, false);
    }

    public static boolean isForceNotify(Context context) {
        return prefs(context).getBoolean(KEY_NOISY_FORCE, false);
    }

    public static long getLastNotifyTime(Context context) {
        // Returns 0 when never set, so the time since then is far larger than the one-day
        // interval.
        return prefs(context).getLong(KEY_NOISY_LAST_TIME, 0L);
    }

    public static void setLastNotifyTime(Context context, long time) {
        prefs(context).edit().putLong(KEY_NOISY_LAST_TIME, time).commit();
    }

    public static long getNotifyInterval(Context context) {
        return NOTIFY_INTERVAL;
    }

    public static int getMaxCount(Context context) {
        return MAX_COUNT;
    }

    public static long getTimeWindow(Context context) {
        return TIME_WINDOW;
    }
}
