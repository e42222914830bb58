/*
 * Shared string keys, tags, class names, store links and numeric codes used across the
 * notification and cleaning screens. None of these fields holds state: callers read them to build
 * intents, preference keys, analytics events and notification ids, so a value must match on the
 * writing and reading sides. ScanParams groups the keys and type numbers for starting a network
 * scan.
 */
package com.jalvavo.newcleaner.notifyclean;

public class NotifyConstants {
    /** Tells the other app's main screen to return here when it is left. */
    public static final String EXTRA_RETURN_FLAG = "extra_return_flag";
    /**
     * Tags name the source of a notification or dialog; lookups compare the exact string.
     */
    public static final String NET_NOTIFICATION_TAG = "net_notification";
    public static final String BATTERY_DIALOG_TAG = "battery_dialog";
    public static final String PERMANENT_BAR_TAG = "permanent_notification_bar";
    public static final String APPLOCK_MEMORY_TAG = "applock_memory";
    public static final String APPLOCK_CUP_TAG = "applock_cup";
    public static final String APPLOCK_NET_TAG = "applock_net";
    public static final String QUICK_CHARGE_TAG = "quick_charge";
    /**
     * Keys for memory figures passed between booster screens: total, cached and the current
     * percentage.
     */
    public static final String BOOSTER_MEMORY_TOTAL = "booster_memory_total";
    public static final String BOOSTER_MEMORY_CACHED = "booster_memory_cached";
    public static final String BOOSTER_MEMORY_PERCENT = "booster_current_memory_percent";
    public static final String UNKNOWN_SSID = "unknown_ssid";
    public static final String SOURCE = "source";

    /**
     * Index values are kept as strings, so they can be used directly as map keys or extras, from
     * "0" through "13".
     */
    public static final String INDEX_0 = "0";
    public static final String INDEX_1 = "1";
    public static final String INDEX_2 = "2";
    public static final String INDEX_3 = "3";
    public static final String INDEX_4 = "4";
    public static final String INDEX_5 = "5";
    public static final String INDEX_6 = "6";
    public static final String INDEX_7 = "7";
    public static final String INDEX_8 = "8";
    public static final String INDEX_9 = "9";
    public static final String INDEX_10 = "10";
    public static final String INDEX_11 = "11";
    public static final String INDEX_12 = "12";
    public static final String INDEX_13 = "13";
    /**
     * Fully qualified activity class names used as string targets, so they are not checked when
     * compiled; a renamed class breaks only at run time.
     */
    public static final String WIFI_ACTIVITY = "com.zalvilor.netsecurity.ui.activity.WifiActivity";
    public static final String ADFREE_DIALOG_CLICK = "adfree_dialog_click";
    public static final String ADFREE_DIALOG_SMALL_SHOW = "adfree_dialogsmall_show";
    public static final String ADFREE_DIALOG_SMALL_CLICK = "adfree_dialogsmall_click";
    /**
     * These event names start with an uppercase letter, unlike the others, and string matching is
     * case-sensitive.
     */
    public static final String KRACK_VPN_CLOSE = "Krack_vpn_close";
    public static final String KRACK_VPN_SHOW = "Krack_vpn_show";
    public static final int ENTRANCE_TYPE_CODE = 11;
    /**
     * ENTRANCE_TAG and ENTRANCE_SOURCE_KEY hold the same string, so either name reads or writes
     * the same entry.
     */
    public static final String ENTRANCE_TAG = "entrance";
    public static final int NOTIFY_REQUEST_CODE = 10001;

    public static final String BOOST_SOURCE_KEY = "boost_source";
    public static final String FROM_KEY = "from";
    public static final String FROM_SPLASH_KEY = "from_splash";


    /**
     * Each store link is paired with the package name it opens, and carries a URL-encoded referrer
     * query after its id.
     */
    public static final String FLASHLIGHT_STORE_URL = "https://play.google.com/store/apps/details?id=com.jalvavo.camera.flashlight.torch.compass&referrer=utm_source%3Dhi%2520security%26utm_medium%3Dgif%26utm_term%3Dgif%26utm_content%3Dgif%26utm_campaign%3Dgif";
    public static final String FLASHLIGHT_PACKAGE = "com.jalvavo.camera.flashlight.torch.compass";
    public static final String ALARM_STORE_URL = "https://play.google.com/store/apps/details?id=com.health.alarm.wakeup.clock&referrer=utm_source%3Dhi%2520security%26utm_medium%3Dgif%26utm_term%3Dgif%26utm_content%3Dgif%26utm_campaign%3Dgif";
    public static final String ALARM_PACKAGE = "com.health.alarm.wakeup.clock";
    public static final String VPN_STORE_URL = "https://play.google.com/store/apps/details?id=com.jalvavo.proxy.freevpn&referrer=utm_source%3Dsecurity%26utm_campaign%3Dtopbar";
    public static final String VPN_PACKAGE = "com.jalvavo.proxy.freevpn";
    public static final String DEFAULT_STORE_URL = "https://play.google.com/store/apps/details?id=CustomPackageName&referrer=utm_source%3Dhi%2520security%26utm_medium%3Dgif%26utm_term%3Dgif%26utm_content%3Dgif%26utm_campaign%3Dgif";
    public static final String SPEEDTEST_PACKAGE = "com.wifi.boost.speedtest";
    public static final String FLASHLIGHT_DIALOG_KEY = "dialog_ongoing_dialog_flashlight";
    public static final String APPWALL_AD_CLICK = "main_interface_click_appwall_ad";
    public static final String AD_KEY = "ad";
    public static final String GP_KEY = "gp";
    public static final String GP_F_KEY = "gp_F";
    public static final String GP_V_KEY = "gp_V";
    public static final String GP_N_KEY = "gp_N";
    public static final String GP_C_KEY = "gp_C";
    public static final String TOP_RIGHT_FIRE_GIF = "main_right_top_fire.gif";
    public static final String TOP_RIGHT_VPN_GIF = "main_right_top_vpn.gif";
    public static final String TOP_RIGHT_NET_GIF = "main_right_top_net.gif";
    public static final String TOP_RIGHT_RING_GIF = "main_right_top_ring.gif";
    /**
     * Unlike the single gif names above, these two names are grouped in an array for selecting one
     * of them.
     */
    public static final String[] TOP_RIGHT_GIFS = {"main_right_top_chicken.gif","main_right_top_lunpan.gif"};
    public static final String ADFREE_DIALOG_SHOW = "adfree_dialog_show";
    public static final String ADFREE_DIALOG_BUY = "adfree_dialog_buy";
    public static final String WIFI_CHECK_ACTIVITY = "com.zalvilor.netsecurity.ui.activity.WifiCheckActivity";
    public static final String NEIGHBOR_ACTIVITY = "com.zalvilor.netsecurity.ui.activity.NeighborActivity";
    public static final String WIFI_LIST_ACTIVITY = "com.zalvilor.netsecurity.ui.activity.WifiListActivity";
    public static final String MAIN_ACTIVITY = "com.tcl.security.MainActivity";
    public static final String STAR_ANIM_KEY = "is_start_star_anim";

    /**
     * Three consecutive notification ids; they must stay distinct from other notification ids, or
     * one notification replaces another.
     */
    public static final int NOTIFY_CODE_1 = 65537;
    public static final int NOTIFY_CODE_2 = 65538;
    public static final int NOTIFY_CODE_3 = 65539;
    public static final String DIALOG_UPDATE_SHOWED_KEY = "dialog_update_showed";
    public static final String DIALOG_PREVENT_KEY = "dialog_prevent";

    public static final String DIALOG_NUM_KEY = "dialog_num";
    public static final String DIALOG_ACTIVE_KEY = "dialog_active";
    public static final String DIALOG_CANCEL_KEY = "dialog_cancel";
    public static final String DIALOG_MUTE_KEY = "dialog_mute";
    public static final String NOTIFICATION_NUM_KEY = "notification_num";
    public static final String NOTIFICATION_ACTIVE_KEY = "notification_active";


    /**
     * Millisecond units built up from one another: MINUTE_MS is 60,000, HOUR_MS is 3,600,000 and
     * DAY_MS is 86,400,000, all of them ints; 25 * DAY_MS is 2,160,000,000, which is past the int
     * maximum of 2,147,483,647, so multiply in long for multi-day spans.
     */
    public static final int SECOND_MS = 1000;
    public static final int MINUTE_MS = 60 * SECOND_MS;
    public static final int HOUR_MS = 60 * MINUTE_MS;
    public static final int DAY_MS = 24 * HOUR_MS;
    public static final String PERMANENT_NOTIFY_CHANGE_KEY = "permanet_notify_change";
    public static final String ENTRANCE_SOURCE_KEY = "entrance";


    public static final String MAIN_PAGE_BUTTON_KEY = "main_page_button";

    public static final String MEMORY_NOTIFICATION_KEY = "memory_notification";
    public static final String CPU_NOTIFICATION_KEY = "cpu_notification";


    /**
     * Intent keys for starting a scan, with SCAN_TYPE_KEY carrying one of the six type numbers
     * below.
     */
    public static final class ScanParams{
        public static final String ENTER_SCAN_ALL_KEY = "enter_scan_all";
        public static final String JUMP_TO_NB_KEY = "jump_to_nb";
        public static final String ENTER_SPEED_TEST_KEY = "enter_speed_test";
        public static final String ENTER_DATA_KEY = "enter_data";
        public static final String SCAN_TYPE_KEY = "scan_type";

        public static final int SCAN_TYPE_1 = 1;
        public static final int SCAN_TYPE_2 = 2;
        public static final int SCAN_TYPE_3 = 3;
        public static final int SCAN_TYPE_4 = 4;
        public static final int SCAN_TYPE_5 = 5;
        public static final int SCAN_TYPE_6 = 6;
    }
}
