/*
 * Keeps main-screen values in the same "notify_clean" store as CleanPreferences, reached through
 * one cached SharedPreferences. It records the first-use time on first read, keeps a colon-joined
 * list of proposed guide tags, and joins the cleaner switch with notification-access state.
 */
package com.jalvavo.newcleaner.notifyclean.modle;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalvavo.newcleaner.notifyclean.util.AppUtils;

/**
 * Values the main screen reads: the day count since first use, the guides already proposed on
 * back press (homeTask) and whether the notification cleaner is ready to show its list.
 */
public class CommonSettingValues {
    private static final String KEY_FIRST_DAY = "first_day";
    private static final String KEY_HOME_TASK = "home_task";
    private static final long DAY = 24L * 60 * 60 * 1000;
    /**
     * Cached on first use; release() drops it so the next call fetches it again through
     * CleanPreferences.prefs(null).
     */
    private static SharedPreferences sPrefs;

    private static SharedPreferences prefs() {
        if (sPrefs == null) {
            sPrefs = CleanPreferences.prefs(null);
        }
        return sPrefs;
    }

    public static void release() {
        sPrefs = null;
    }

    /** 1 on the day of first use, 2 the day after, and so on. */
    public static int getDayCount() {
        // The first call stores the current time as the first day. Example: first use at time T
        // and now T + 36 h gives 36 / 24 = 1, plus 1, so 2.
        long first = prefs().getLong(KEY_FIRST_DAY, 0L);
        if (first == 0L) {
            first = System.currentTimeMillis();
            prefs().edit().putLong(KEY_FIRST_DAY, first).commit();
        }
        return (int) ((System.currentTimeMillis() - first) / DAY) + 1;
    }

    public static String getHomeTask() {
        return prefs().getString(KEY_HOME_TASK, "");
    }

    /** Adds a proposed guide's tag to the list; an empty tag clears the list. */
    public static void setHomeTask(String task) {
        // Each tag is prefixed with a colon. Example: starting empty, "a" then "b" store ":a" and
        // then ":a:b".
        String tasks = task.isEmpty() ? "" : getHomeTask() + ":" + task;
        prefs().edit().putString(KEY_HOME_TASK, tasks).commit();
    }

    public static boolean isNotifyCleanReady(Context context) {
        // The same test as CleanPreferences.shouldSkipGuide.
        return CleanPreferences.isCleanEnabled(context) && AppUtils.isNotificationListenerEnabled(context);
    }
}
