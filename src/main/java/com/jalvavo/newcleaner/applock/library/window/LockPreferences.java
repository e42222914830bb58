/*
 * Holds the app-lock settings as one process-wide instance over BasePreferences' get and put. Each
 * accessor pairs a fixed key with the default it returns when nothing is stored. The exit-time,
 * open and check-open setters also forward the new value as a string to
 * PrivacyService.notifyConfigChange, so writes through them reach the service as well as the
 * store. Lists and maps are kept as JSON strings, and the alias methods near the end reuse the
 * older accessors, so both names read and write the same entry.
 */
package com.jalvavo.newcleaner.applock.library.window;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.jalvavo.newcleaner.applock.library.lock.service.PrivacyService;
import com.jalvavo.newcleaner.applock.module.lock.locker.window.PatternUnlockWindow;
import com.jalvavo.newcleaner.applock.module.lock.locker.window.PinUnlockWindow;

public class LockPreferences extends BasePreferences{

    public static final int MODE_LOW = 100;
    public static final int MODE_MEDIUM = 200;
    public static final int MODE_HIGH = 300;
    private static final String WIFI_STATE_KEY = "wifi_state_key";
    private static final String BLUE_TOOTH_STATE_KEY = "blue_tooth_state_key";
    private static final String WIFI_LOCK_KEY = "wifi_lock_key";
    private static final String BLUE_TOOTH_LOCK_KEY = "blue_tooth_lock_key";
    private static final String RECENT_LOCK_KEY = "recent_lock_key";
    private static final String UNINSTALL_LOCK_KEY = "uninstall_lock_key";
    private static LockPreferences instance;

    /**
     * Synchronized so that concurrent first calls create one instance. It keeps the application
     * context, so passing an Activity does not tie the singleton to that Activity's lifetime.
     */
    public static synchronized LockPreferences getInstance(Context context) {
        if (null == instance) {
            instance = new LockPreferences(context.getApplicationContext());
        }
        return instance;
    }


    protected LockPreferences(Context context) {
        super(context);
    }

    public long getMoboLastDay() {
        // Returns 0 until a day is stored.
        return get("mobo_last_day", 0L);
    }

    public void setMoboLastDay(long moboLastDay) {
        put("mobo_last_day", moboLastDay);
    }

    public String getApplyTheme() {
        return get("apply_theme","");
    }

    public String getThemePkgname() {
        return get("theme_pkgname","");
    }

    /**
     * Stores the value and then sends it to PrivacyService in decimal string form, and
     * setRelockTime goes through here as well.
     */
    public void setExitTime(long elapsed) {
        put("exitTime", elapsed);
        PrivacyService.notifyConfigChange(context, "exitTime", String.valueOf(elapsed));
    }

    public long getExitTime() {
        // Returns -1 until a value is stored.
        return get("exitTime", -1L);
    }

    public String getNewsDetailClick() {
        return get("news_detail_click", "no");
    }
    public void setNewsDetailClick(String click) {
        put("news_detail_click", click);
    }
    /**
     * Only 1 (PIN) and 2 (pattern) are recognised by isPinUnlock and isPatternUnlock.
     */
    public static final String UNLOCK_TYPE_KEY = "UL";
    public static final int UNLOCK_TYPE_PATTERN = 2;
    public static final int UNLOCK_TYPE_PIN = 1;

    public void setJumpToSettingFlag(boolean open) {
        put("jumpToSettingFlag", open);
    }

    public boolean isJumpToSettingFlag() {
        // Reads false until true is stored, and isSettingsAllowed reads this same key.
        return get("jumpToSettingFlag", false);
    }

    public String getPinPassword(){return get("pinp","");}

    public void setPinPassword(String password) { put("pinp", password); }

    /**
     * PIN and pattern passwords live under separate keys and read as an empty string when unset.
     * The setters store the value exactly as given.
     */
    public String getPatPassword(){return get("patp","");}

    public void setPatPassword(String password){put("patp", password);}

    /**
     * Defaults to true, so the lock reads as open before any setOpen call.
     */
    public boolean isOpen(){return get("bOpen", true);}

    /**
     * Both stores and notifies PrivacyService, and setCheckOpen below does the same for
     * "bCheckOpen".
     */
    public void setOpen(boolean open){put("bOpen", open);
        PrivacyService.notifyConfigChange(context, "bOpen", String.valueOf(open));}

    public boolean isCheckOpen() { return get("bCheckOpen", false);}

    public void setCheckOpen(boolean open){put("bCheckOpen", open);
        PrivacyService.notifyConfigChange(context, "bCheckOpen", String.valueOf(open));}

    public void setUnlockType(int type) {
        put(UNLOCK_TYPE_KEY, type);
    }
    public int getUnlockType() {
        // With nothing stored the type is pattern, so isPatternUnlock is true and isPinUnlock is
        // false. A stored value other than 1 or 2 makes both false.
        return get(UNLOCK_TYPE_KEY, UNLOCK_TYPE_PATTERN);
    }
    public boolean isPatternUnlock() {
        return UNLOCK_TYPE_PATTERN == getUnlockType();
    }
    public boolean isPinUnlock() {
        return UNLOCK_TYPE_PIN == getUnlockType();
    }

    public void setVisibleActivity(int visiblevActivity){put("visiblevActivity", visiblevActivity);}

    public int getVisibleActivity(){return get("visiblevActivity", 0);};

    public void setLockPatternWindow(String lockPatternWindow) {
        put("lockPatternWindow", lockPatternWindow);
    }

    public String getLockPatternWindow() {
        // Defaults to the fully qualified name of PatternUnlockWindow, so an unset preference
        // still yields a class name, and getLockPinWindow does the same with PinUnlockWindow.
        return get("lockPatternWindow", PatternUnlockWindow.class.getName());
    }

    public void setLockPinWindow(String lockPinWindow) {
        put("lockPinWindow", lockPinWindow);
    }

    public String getLockPinWindow() {
        return get("lockPinWindow", PinUnlockWindow.class.getName());
    }

    public int getOneTimeEventFlag() {
        return get("one_time_event_flag", 0);
    }

    public void setOneTimeEventFlag(int flag) {
        put("one_time_event_flag", flag);
    }

    public boolean isNotified(String packageName, int type, int oldVersion, int newVersion) {
        // Reads false for any combination that was never passed to setNotified.
        return get(buildKey(packageName, type,oldVersion, newVersion), false);
    }

    public void setNotified(String packageName, int type, int oldVersion, int newVersion, boolean isNotified) {
        put(buildKey(packageName,type, oldVersion, newVersion), isNotified);
    }

    /**
     * Joins the fields as package|type,old,new, so package "pkg", type 1, old 3 and new 4 gives
     * "pkg|1,3,4".
     */
    private String buildKey(String packageName, int type, int oldVersion, int newVersion) {
        StringBuffer buffer = new StringBuffer(packageName);
        buffer.append("|").append(type).append(",").append(oldVersion).append(",").append(newVersion);
        return buffer.toString();
    }

    public void setPasswordSet(boolean set) {
        put("set_password", set);
    }

    public boolean isPasswordSet() {
        return get("set_password", false);
    }

    public boolean isFingerPrint() {
        return get("finger_print", false);
    }

    public void setFingerPrint(boolean open) {
        put("finger_print", open);
    }

    public String getLastLock() {
        return get("lastlock", "");
    }

    public void setLastLock(String packagename) {
        put("lastlock", packagename);
    }

    public String getLupn() {
        return get("lupn", "");
    }

    public void setLupn(String packagename) {
        put("lupn", packagename);
    }

    public boolean isPackageNotified(int oldVersion, int newVersion, int type) {
        // The key concatenates the three numbers with no separator, so old 3, new 4 and type 1
        // reads "package_notify-341". It does not include the package, unlike
        // isPackageNameNotified.
        return get("package_notify" + "-" + oldVersion + newVersion + type, false);
    }

    public void setPackageNotified(int oldVersion, int newVersion, int type) {
        put("package_notify" + "-" + oldVersion + newVersion + type, true);
    }

    public boolean isPackageNameNotified(String packename) {
        return get("package_notify" + ":" + packename, false);
    }

    public void setPackageNameNotified(String packename) {
        put("package_notify" + ":" + packename, true);
    }

    /**
     * True only when neither the version flag nor the package-name flag is set. Those flags are
     * written by their own setters and never here.
     */
    public boolean shouldNotify(String pkgName, int oldVersioncode, int newVersionCode, int type) {
        return !isPackageNotified(oldVersioncode, newVersionCode, type) &&
                !isPackageNameNotified(pkgName);
    }

    public void setBoosterCleanResult(int now) {
        put("booster_clean_result", now);
    }

    public int getBoosterCleanResult() {
        return get("booster_clean_result", 0);
    }

    /**
     * These literal keys equal the WIFI_, BLUE_TOOTH_, RECENT_ and UNINSTALL_ constants above, so
     * either spelling reaches the same entry.
     */
    public void setWifiState(boolean state) {
        put("wifi_state_key", state);
    }

    public boolean isWifiState() {
        return get("wifi_state_key", false);
    }

    public void setBlueToothState(boolean state) {
        put("blue_tooth_state_key", state);
    }

    public boolean isBlueToothState() {
        return get("blue_tooth_state_key", false);
    }

    public void setWifiLock(boolean lock) {
        put("wifi_lock_key", lock);
    }

    public boolean isWifiLock() {
        return get("wifi_lock_key", false);
    }

    public void setBlueToothLock(boolean lock) {
        put("blue_tooth_lock_key", lock);
    }

    public boolean isBlueToothLock() {
        return get("blue_tooth_lock_key", false);
    }


    public void setRecentLock(boolean lock) {
        put("recent_lock_key", lock);
    }

    public boolean isRecentLock() {
        return get("recent_lock_key", false);
    }

    public void setUninstallLock(boolean lock) {
        put("uninstall_lock_key", lock);
    }

    public boolean isUninstallLock() {
        return get("uninstall_lock_key", false);
    }

    private static final String PENDANT_VERSION_KEY = "pendant_version";
    public void setPendantVersion(String version) {
        put(PENDANT_VERSION_KEY, version);
    }

    public String getPendantVersion() {
        return get(PENDANT_VERSION_KEY, "");
    }

    private static final String PENDANT_ICON_NAME_KEY = "pendant_cur_icon_name";
    public void setPendantIconName(String iconName) {
        put(PENDANT_ICON_NAME_KEY, iconName);
    }

    public String getPendantIconName() {
        return get(PENDANT_ICON_NAME_KEY, "");
    }

    public void setCleanMemoryTotalSend(boolean send) {
        put("clean_memory_total_send", send);
    }

    public boolean isCleanMemoryTotalSend() {
        return get("clean_memory_total_send", false);
    }

    /**
     * SamsungFingerPrintCondition sets this to true after its probe, and while it is true
     * isFingerPrintDetected skips the probe and reads the detected flag.
     */
    public void setSamsungFingerQueried(boolean queried) {
        put("samsung_finger_queried", queried);
    }

    public boolean isSamsungFingerQueried() {
        return get("samsung_finger_queried", false);
    }

    /**
     * queryFingerPrint writes only true here, so false means either not detected or not yet
     * probed.
     */
    public void setSamsungFingerDetected(boolean detected) {
        put("samsung_finger_detected", detected);
    }

    public boolean isSamsungFingerDetected() {
        return get("samsung_finger_detected", false);
    }

    public void setSuperBoosterOpen(boolean open) {
        put("super_booster_superOpen", open);
    }

    public boolean isSuperBoosterOpen() {
        return get("super_booster_superOpen", false);
    }

    private static final String WIFI_CHANGE_KEY = "wifi_change_key";
    public void setWifiChange(String  af) {
        put(WIFI_CHANGE_KEY, af);
    }

    public String getWifiChange() {
        // Returns the string "-1" when unset, and getPasswordRecoveryAnswer uses the same default.
        return get(WIFI_CHANGE_KEY, "-1");
    }

    private static final String PASSWORD_RECOVERY_ANSWER_KEY = "password_recovery_answer";
    public void setPasswordRecoveryAnswer(String  af) {
        put(PASSWORD_RECOVERY_ANSWER_KEY, af);
    }

    public String getPasswordRecoveryAnswer() {
        return get(PASSWORD_RECOVERY_ANSWER_KEY, "-1");
    }

    public boolean isFirstCamera() {
        // Defaults to true, like first_enter_applock and fisrt_go_applock, until false is stored.
        return get("first_camera", true);
    }

    public void setFirstCamera(boolean Camera) {
        put("first_camera", Camera);
    }

    public void setDailyLastNotify(long  Notify) {
        put("daily_last_notify", Notify);
    }

    /**
     * Returns -1 until stored, like getFiveDayLast and both remote-config times.
     */
    public long getDailyLastNotify() {
        return get("daily_last_notify", -1L);
    }


    public void setFiveDayLast(long  Notify) {
        put("five_day_last", Notify);
    }

    public long getFiveDayLast() {
        return get("five_day_last", -1L);
    }

    public void setNotifyBoost(int  Boost) {
        put("notify_boost", Boost);
    }

    public int getNotifyBoost() {
        // The defaults differ per notification: 2000 here, 3000 for CPU and 4000 for clean.
        return get("notify_boost", 2000);
    }

    public void setNotifyCpu(int  Boost) {
        put("notify_cpu", Boost);
    }

    public int getNotifyCpu() {
        return get("notify_cpu", 3000);
    }

    public void setNotifyClean(int  Boost) {
        put("notify_clean", Boost);
    }

    public int getNotifyClean() {
        return get("notify_clean", 4000);
    }

    public String getValue(String key) {
        // Reads and writes a caller-chosen key and returns "default" when it is unset. These keys
        // share the store with every named accessor, so a matching name reaches the same entry.
        return get(key, "default");
    }

    public void setValue(String key,String value) {
         put(key, value);
    }

    public String getDialogApplockInstall() {
        return get("dialog_applock_install", "default");
    }

    public void setDialogApplockInstall(String value) {
        put("dialog_applock_install", value);
    }

    public boolean isFisrtGoApplock() {
        return get("fisrt_go_applock", true);
    }

    public void setFisrtGoApplock(boolean Camera) {
        put("fisrt_go_applock", Camera);
    }


    public void setBlankTime(long timeMillis) {
        put("", timeMillis);
    }

    public void setUiProcessRemoteConfigTime(long mTime) {
        put("ui_process_remote_config_time",mTime);
    }
    public long getUiProcessRemoteConfigTime(){
        return get("ui_process_remote_config_time",-1L);
    }

    public void setAppLockProcessRemoteConfigTime(long mTime) {
        put("applock_process_remote_config_time",mTime);
    }
    public long getAppLockProcessRemoteConfigTime(){
        return get("applock_process_remote_config_time",-1L);
    }


    public boolean isFirstEnterApplock() {
        return get("first_enter_applock", true);
    }

    public void setFirstEnterApplock(boolean Applock) {
        put("first_enter_applock", Applock);
    }

    /**
     * Each alias delegates to an earlier accessor, so both names use the same key, and
     * setRelockTime still notifies PrivacyService.
     */
    public boolean isAppLockOpen() { return isOpen(); }

    public boolean isAppLockCheckOpen() { return isCheckOpen(); }

    public String getLastLockPkgName() { return getLastLock(); }

    public void saveLastLockPkgName(String pkg) { setLastLock(pkg); }

    public String getLastUnlockPkgName() { return getLupn(); }

    public void saveLastUnlockPkgName(String pkg) { setLupn(pkg); }

    public long getRelockTime() { return getExitTime(); }

    public void setRelockTime(long time) { setExitTime(time); }

    public String getSecurityAnswer() { return getPasswordRecoveryAnswer(); }

    public void setSecurityAnswer(String answer) { setPasswordRecoveryAnswer(answer); }

    public boolean isLockRecentsEnabled() { return isRecentLock(); }

    public boolean isLockUninstallEnabled() { return isUninstallLock(); }

    public boolean isSettingsAllowed() { return isJumpToSettingFlag(); }

    public void setSettingsAllowed(boolean allowed) { setJumpToSettingFlag(allowed); }

    public long getLastCheckDay() { return get("last_check_day", 0L); }

    public void setLastCheckDay(long day) { put("last_check_day", day); }

    /** Packages unlocked since the last screen-off, kept as a JSON array; null clears them. */
    public List<String> getScreenLockPkgs() {
        // A synchronized list, so callers can share it across threads. If the stored text is not a
        // JSON array, the error is printed and an empty list is returned, and an error partway
        // through keeps the entries read so far.
        List<String> pkgs = Collections.synchronizedList(new ArrayList<String>());
        try {
            JSONArray array = new JSONArray(get("screen_lock_pkgs", "[]"));
            for (int i = 0; i < array.length(); i++) pkgs.add(array.getString(i));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pkgs;
    }

    public void saveScreenLockPkgs(List<String> pkgs) {
        // The list is copied before conversion, so the JSON is built from a snapshot taken at the
        // moment of the call.
        put("screen_lock_pkgs", pkgs == null ? "[]" : new JSONArray(new ArrayList<>(pkgs)).toString());
    }

    /** Unlock stamps (elapsedRealtime) of the packages in their grace period; null clears them. */
    public Map<String, Long> getAllowShortExitPkgs() {
        // Each stored key maps a package to its long stamp. A JSON error stops the loop and
        // returns the entries read so far, or an empty map if the text does not parse.
        Map<String, Long> pkgs = new ArrayMap<>();
        try {
            JSONObject object = new JSONObject(get("allow_short_exit_pkgs", "{}"));
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                pkgs.put(key, object.getLong(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pkgs;
    }

    public void saveAllowShortExitPkgs(Map<String, Long> pkgs) {
        // A null map is stored as "{}", which reads back as an empty map.
        put("allow_short_exit_pkgs", pkgs == null ? "{}" : new JSONObject(pkgs).toString());
    }

    /** True once a day for each package: the first call of a day records that day. */
    public boolean shouldShowRecommend(String pkg, int year, int month, int day) {
        // The day string is built unpadded, so month 3 and day 7 end in "-3-7". The first call
        // with a new day stores it and returns true, and later calls with the same numbers compare
        // equal and return false.
        String today = year + "-" + month + "-" + day;
        if (today.equals(get("recommend_day:" + pkg, ""))) return false;
        put("recommend_day:" + pkg, today);
        return true;
    }
}
