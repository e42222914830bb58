/*
 * Holds the string constants used as preference keys, the preference file name, event names and
 * two durations in milliseconds. PreferenceHelper builds its store under APP_PREFS_NAME and reads
 * or writes several of these keys through typed accessors. ShortcutHelper keeps its added flag
 * under SHORTCUT_ENABLE. Stored data is found by the string values, not the constant names, so
 * each value must stay exactly as written even where it differs from its constant, e.g.
 * SHORTCUT_ENABLE stores under shotcuts_enable.
 */
package com.jalvavo.newcleaner.util;

public class PrefKeys {

    public static final String AGENCY_MEDIA_SOURCE="agency_media_source";
    public static final String SHOW_RATE_DIALOG = "show_rate_dialog";

    public static final String FEATURE_GUIDE_OPEN_TIME = "feature_guide_open_time";
    public static final String FEATURE_GUIDE_SMART_DIALOG_ENABLE = "feature_guide_smart_dialog_enable";

    /**
     * 30 h × 3,600,000 ms per hour = 108,000,000 ms.
     */
    public static final long THIRTY_HOURS_MS = 108000000;//30小时

    /**
     * 12 h × 3,600,000 ms per hour = 43,200,000 ms.
     */
    public static final long TWELVE_HOURS_MS = 43200000;//12小时

    /**
     * PreferenceHelper writes System.currentTimeMillis() here as a Long and reads it back with -1
     * as the default when nothing is stored.
     */
    public static final String SETTINGS_EVENT_TIME="settings_event_time";

    public static final String LAST_CLEAN_TIME="last_clean_time";

    public static final String LAST_VIRUS_PACKAGE_NAME ="last_vrirus_package_name";

    public static final String ENTER_PRE_RESULT_COUNT="enter_pre_result_count";
    public static final String ENTER_POST_RESULT_COUNT="enter_post_result_count";

    public static final String EVENT_SCREEN_SETTINGS="Settings";
    public static final String EVENT_RATE="rate";

    public static final String EVENT_SPLASH_SHOW = "SplashShow";
    public static final String EVENT_MAIN_PAGE_START = "MainPageStart";
    public static final String EVENT_BOOST_MAIN = "Boost_main";
    public static final String EVENT_CLEAN_MINOR = "Clean_minor";
    public static final String EVENT_BOOST_MINOR = "Boost_minor";
    public static final String EVENT_ANTIVIRUS_MINOR = "Antivirus_minor";
    public static final String EVENT_COOLER_MINOR = "Cooler_minor";
    public static final String EVENT_UTILITIES_PAGE = "Utilities_page";


    /**
     * Name PreferenceHelper passes, together with Context.MODE_PRIVATE, when it first builds its
     * store.
     */
    public static final  String APP_PREFS_NAME = "ultra_cleaner";

    public static final  String NOTIFICATION_TOOLBAR_ENABLE = "notification_toolbar_enable";
    public static final  String NOTIFICATION_CLEANER_ENABLE = "notification_cleaner_enable";
    public static final  String SMART_LOCK_ENABLE = "smart_lock_enable";
    public static final  String AUTO_BOOST_ENABLE = "automatically_boost_enable";
    public static final  String APP_LOCK_ENABLE = "app_lock_enable";
    /**
     * ShortcutHelper sets this true after sending the install broadcast and false after sending
     * the removal broadcast; while it is true, addShortcut returns at once.
     */
    public static final  String SHORTCUT_ENABLE = "shotcuts_enable";
    public static final  String REAL_TIME_PROTECT_ENABLE = "real_time_protect_enable";

    public static final  String TEMPERATURE_UNIT_C = "temperture_unit_c";

    public static final  String MORE_SPACE_SIZE = "more_space_size";
    public static final  String MORE_USE_DAY = "more_use_day";

    public static final String POLICY_URL ="https://privacy-portal.example/policycn.html";

    public  static final  String TOOLS_RED_POINT_APPLOCK="tools_has_red_point_applock";
    public  static final  String TOOLS_RED_POINT_NOTIFICATION_CLEANER="tools_has_red_point_notification_cleaner";
    public  static final  String TOOLS_RED_POINT_AUTO_BOOST="tools_has_red_point_auto_boost";
    public  static final  String TOOLS_RED_POINT_SMART_LOCKER="tools_has_red_point_smart_locker";
    public  static final String TOOLS_RED_POINT_SMART_LOCKER_2 ="tools_has_red_point_smart_locker";


    public static final String DIALOG_INSTALL_TIME="dialog_install_time";
    public static final String DIALOG_UNINSTALL_TIME="dialog_uninstall_time";
    /**
     * Stored as an Integer through setVirusNum and read through getVirusNum with default 0.
     */
    public static final String VIRUS_NUM="virus_num";
    /**
     * Boolean read through isSmartLockFirstEntry, which returns true when nothing is stored.
     */
    public static final String SMARTLOCK_FIRST_ENTRY="smartlock_frist_entry";
    /**
     * Boolean read through isAgreed with default true and written as true by setAgreed.
     */
    public static final String IS_AGREE="isagree";
    public static final String CLEAN_JUNK_LAST_ENTRY="clean_junk_last_entry";
    public static final String LAST_QUERY_SHOW_DIALOG_NOTIFY="last_query_show_dialog_notify";
    public static final String LAST_SHOW_CLEAN_JUNK_DIALOG_NOTIFY="last_show_clean_junk_dialog_notify";
    public static final String LAST_SHOW_BATTERY_DIALOG_NOTIFY="last_show_battery_dialog_notify";

}
