/*
 * Reads and writes the cleaner's flags, counters and timestamps as static calls over one
 * SharedPreferences store. Each accessor resolves a context through prefs(): the argument first,
 * then the context held by init() or refresh(), then NotifyCleanEngine.getContext(). Every write
 * goes through put() or an editor and is committed synchronously. Several setters are aliases for
 * one key, so the cleaner switch, for example, has three setter names.
 */
package com.jalvavo.newcleaner.notifyclean.modle;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalvavo.newcleaner.notifyclean.NotifyCleanEngine;
import com.jalvavo.newcleaner.notifyclean.util.AppUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Settings of the notification cleaner, of the feature guides and the app lock's launch source
 * (an AnalyticsSource ordinal, -1 for none), in the "notify_clean" store. The store is opened in
 * multi-process mode because the listener runs in the ":service" process.
 */
public class CleanPreferences {
    public static final String PREFS_NAME = "notify_clean";
    private static final String KEY_CLEAN_ENABLED = "clean_enabled";
    private static final String KEY_CLEAN_PENDING = "clean_pending";
    private static final String KEY_PERMISSION_GUIDING = "permission_guiding";
    private static final String KEY_GUIDE_ENTERED = "guide_entered";
    private static final String KEY_ENABLE_CLICKS = "enable_clicks";
    private static final String KEY_CLEANED_TIME = "cleaned_time";
    private static final String KEY_NOTIFICATION_COUNT = "notification_count";
    private static final String KEY_STATUS_BAR_FLAG = "status_bar_flag";
    private static final String KEY_LAST_CHECK_DATE = "last_check_date";
    private static final String KEY_LAUNCH_SOURCE = "launch_source";
    private static final String KEY_NOTIFY_STATE = "notify_state";
    private static final String KEY_LAST_NOTIFY_TIME = "last_notify_time";
    private static final String KEY_NOTIFY_SENT = "notify_sent";
    private static final String KEY_GUIDE_ENABLED = "guide_enabled";
    private static final String KEY_LAST_GUIDE_TIME = "last_guide_time";
    private static final String KEY_GUIDES_SHOWN = "guides_shown";

    /**
     * The fallback context for calls that pass null; init() and refresh() set it, release() clears
     * it.
     */
    private static Context sContext;

    /**
     * Keeps the application context, not the passed component, so the static field does not hold
     * on to an activity or service.
     */
    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    /** Makes sure a context is held for the calls that take none. */
    public static void refresh() {
        if (sContext == null) {
            sContext = NotifyCleanEngine.getContext();
        }
    }

    /**
     * The argument is ignored; afterwards prefs() falls back to NotifyCleanEngine.getContext()
     * until init() or refresh() runs again.
     */
    public static void release(Context context) {
        sContext = null;
    }

    /**
     * Package-private so CommonSettingValues shares this store. Whichever context is chosen, the
     * same "notify_clean" file is opened, so the choice only matters when the first two are null.
     */
    static SharedPreferences prefs(Context context) {
        Context ctx = context != null ? context : (sContext != null ? sContext : NotifyCleanEngine.getContext());
        return ctx.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
    }

    /**
     * Picks the editor method by the boxed type of value. Any value that is not a Boolean, Integer
     * or Long is cast to String.
     */
    private static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, (String) value);
        }
        // commit() writes synchronously, so the value is on disk when the call returns; its
        // boolean result is not checked.
        editor.commit();
    }

    public static boolean isCleanEnabled(Context context) {
        return prefs(context).getBoolean(KEY_CLEAN_ENABLED, false);
    }

    public static void setCleanEnabled(Context context, boolean enabled) {
        put(context, KEY_CLEAN_ENABLED, enabled);
    }

    /**
     * Another name for setCleanEnabled.
     */
    public static void setEnabled(Context context, boolean enabled) {
        setCleanEnabled(context, enabled);
    }

    /**
     * Another name for setCleanEnabled.
     */
    public static void setNotificationCleanEnabled(Context context, boolean enabled) {
        setCleanEnabled(context, enabled);
    }

    /** The cleaner's switch: while it is off every app's notifications pass through. */
    public static boolean isSettingEnabled(Context context) {
        return isCleanEnabled(context);
    }

    public static boolean isCleanPending(Context context) {
        return prefs(context).getBoolean(KEY_CLEAN_PENDING, false);
    }

    public static void setCleanPending(Context context, boolean pending) {
        put(context, KEY_CLEAN_PENDING, pending);
    }

    public static boolean isPermissionRequested(Context context) {
        return prefs(context).getBoolean(KEY_PERMISSION_GUIDING, false);
    }

    public static void setPermissionRequested(Context context, boolean requested) {
        put(context, KEY_PERMISSION_GUIDING, requested);
    }

    /**
     * Another name for setPermissionRequested.
     */
    public static void setPermissionGuiding(Context context, boolean guiding) {
        setPermissionRequested(context, guiding);
    }

    /**
     * True until markGuideEntered has been called once.
     */
    public static boolean shouldShowGuide(Context context) {
        return !prefs(context).getBoolean(KEY_GUIDE_ENTERED, false);
    }

    public static void markGuideEntered(Context context) {
        put(context, KEY_GUIDE_ENTERED, true);
    }

    /** The guide is skipped once cleaning is on and notification access is granted. */
    public static boolean shouldSkipGuide(Context context) {
        return isCleanEnabled(context) && AppUtils.isNotificationListenerEnabled(context);
    }

    /**
     * Counts clicks from 0, so the first click stores 1.
     */
    public static void recordEnableClicked(Context context) {
        put(context, KEY_ENABLE_CLICKS, prefs(context).getInt(KEY_ENABLE_CLICKS, 0) + 1);
    }

    public static void markCleaned(Context context) {
        put(context, KEY_CLEANED_TIME, System.currentTimeMillis());
    }

    /** Time of the last clean, or now when there was none. */
    public static long getTimestamp(Context context) {
        // Defaulting to the current time makes the elapsed time since a clean zero when none was
        // recorded.
        return prefs(context).getLong(KEY_CLEANED_TIME, System.currentTimeMillis());
    }

    public static void setNotificationCount(Context context, int count) {
        put(context, KEY_NOTIFICATION_COUNT, count);
    }

    public static void setStatusBarFlag(Context context, boolean toggled) {
        put(context, KEY_STATUS_BAR_FLAG, toggled);
    }

    public static String getLastCheckDate(Context context) {
        // The default is the string "-1", not a number.
        return prefs(context).getString(KEY_LAST_CHECK_DATE, "-1");
    }

    public static int getLaunchSource(Context context) {
        return prefs(context).getInt(KEY_LAUNCH_SOURCE, -1);
    }

    public static void setLaunchSource(Context context, int source) {
        put(context, KEY_LAUNCH_SOURCE, source);
    }

    /** 0 until the first reminder, 1 after it. */
    public static int getNotifyState() {
        // Passes null, so the context comes from init(), refresh() or the engine.
        return prefs(null).getInt(KEY_NOTIFY_STATE, 0);
    }

    public static long getLastNotifyTime(Context context) {
        return prefs(context).getLong(KEY_LAST_NOTIFY_TIME, 0L);
    }

    public static boolean isNotifyCleanSent(Context context) {
        return prefs(context).getBoolean(KEY_NOTIFY_SENT, false);
    }

    public static void markNotified() {
        // One editor and one commit, so the state, the sent flag and the time change together.
        prefs(null).edit().putInt(KEY_NOTIFY_STATE, 1).putBoolean(KEY_NOTIFY_SENT, true)
                .putLong(KEY_LAST_NOTIFY_TIME, System.currentTimeMillis()).commit();
    }

    public static boolean isGuideEnabled(Context context) {
        return prefs(context).getBoolean(KEY_GUIDE_ENABLED, true);
    }

    public static long getLastGuideTime() {
        return prefs(null).getLong(KEY_LAST_GUIDE_TIME, 0L);
    }

    public static void saveLastGuideTime() {
        put(null, KEY_LAST_GUIDE_TIME, System.currentTimeMillis());
    }

    public static boolean isGuideShown(Context context, String tag) {
        // A fresh empty set is the default, so an unknown tag gives false.
        return prefs(context).getStringSet(KEY_GUIDES_SHOWN, new HashSet<String>()).contains(tag);
    }

    public static void setGuideShown(Context context, String tag) {
        // Copies the stored set into a new HashSet before adding, because the set returned by
        // getStringSet must not be changed in place; the new instance also makes putStringSet see
        // a changed value.
        Set<String> shown = new HashSet<>(prefs(context).getStringSet(KEY_GUIDES_SHOWN, new HashSet<String>()));
        shown.add(tag);
        prefs(context).edit().putStringSet(KEY_GUIDES_SHOWN, shown).commit();
    }
}
