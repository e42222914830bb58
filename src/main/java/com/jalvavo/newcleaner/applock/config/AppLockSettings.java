/*
 * A lazily built singleton of typed get and put pairs over BasePreferences. Many methods are
 * aliases that read or write the same key, so renaming one key changes every alias with it.
 * Defaults matter: unset values read as pattern unlock, app lock on and vibration on, and
 * everything else reads as off or empty.
 */
package com.jalvavo.newcleaner.applock.config;

import android.content.Context;

import com.jalvavo.newcleaner.applock.library.window.BasePreferences;
import com.jalvavo.newcleaner.applock.library.window.LockPreferences;

/**
 * App lock switches and first-run flags. It shares the LockPreferences file, and the values that
 * LockPreferences also holds (unlock type, master switch, settings jump, recovery answer, relock)
 * are read and written under the same keys.
 */
public class AppLockSettings extends BasePreferences {

    private static AppLockSettings instance;

    /**
     * Private, so all access goes through getInstance, which passes the application context.
     */
    private AppLockSettings(Context context) {
        super(context);
    }

    public static synchronized AppLockSettings getInstance(Context context) {
        if (instance == null) {
            instance = new AppLockSettings(context.getApplicationContext());
        }
        return instance;
    }

    // unlock type: LockPreferences.UNLOCK_TYPE_PATTERN (2) or UNLOCK_TYPE_PIN (1)
    public int getUnlockType() { return get(LockPreferences.UNLOCK_TYPE_KEY, LockPreferences.UNLOCK_TYPE_PATTERN); }
    public void setUnlockType(int type) { put(LockPreferences.UNLOCK_TYPE_KEY, type); }
    /**
     * Returns the int unlock type. setLockType below stores a string under a different key and
     * does not change it.
     */
    public int getLockType() { return getUnlockType(); }
    public void setLockType(String type) { put("lock_type", type); }
    public void setDefaultLockType(int type) { put("default_lock_type", type); }
    /**
     * On a fresh install the key is unset, so isPatternLock is true and isPinLock is false.
     */
    public boolean isPatternLock() { return getUnlockType() == LockPreferences.UNLOCK_TYPE_PATTERN; }
    public boolean isPinLock() { return getUnlockType() == LockPreferences.UNLOCK_TYPE_PIN; }
    public boolean isPinUnlock() { return isPinLock(); }

    // one flag: the pattern path is hidden while drawing
    public boolean isStealthMode() { return get("pattern_invisible", false); }
    public void setStealthMode(boolean on) { put("pattern_invisible", on); }
    /**
     * setPatternInvisible(true) and setStealthMode(true) are the same write, and both make
     * isPatternPathVisible false.
     */
    public boolean isPatternInvisible() { return isStealthMode(); }
    public void setPatternInvisible(boolean on) { setStealthMode(on); }
    public boolean isPatternPathVisible() { return !isStealthMode(); }

    // one flag: the PIN keys are shuffled
    public boolean isRandomKeyboard() { return get("random_keyboard", false); }
    public void setRandomKeyboard(boolean on) { put("random_keyboard", on); }
    public boolean isPinInputVisible() { return isRandomKeyboard(); }

    /**
     * Defaults to on, unlike the other switches here.
     */
    public boolean isVibrationFeedback() { return get("vibration_feedback", true); }
    public void setVibrationFeedback(boolean on) { put("vibration_feedback", on); }

    /**
     * Enabled and verified are separate keys; turning fingerprint off does not clear verified.
     */
    public boolean isFingerprintEnabled() { return get("finger_print", false); }
    public void setFingerprintEnabled(boolean on) { put("finger_print", on); }
    public boolean isFingerprintVerified() { return get("fingerprint_verified", false); }
    public void setFingerprintVerified(boolean on) { put("fingerprint_verified", on); }

    // master switch (LockPreferences "bOpen")
    public boolean isAppLockEnabled() { return get("bOpen", true); }
    /**
     * Writes through LockPreferences.setOpen rather than put. An unset switch reads as true.
     */
    public void setAppLockEnabled(boolean on) { LockPreferences.getInstance(context).setOpen(on); }
    public boolean isProtectionEnabled() { return isAppLockEnabled(); }

    // an unlock window is up
    public boolean isLockEnabled() { return get("lock_enabled", false); }
    /**
     * Off by default, so after a fresh start no unlock window counts as up.
     */
    public void setLockEnabled(boolean on) { put("lock_enabled", on); }
    /**
     * setUnlocked writes its own key, separate from lock_enabled.
     */
    public void setUnlocked(boolean unlocked) { put("unlocked", unlocked); }

    public void setJumpToSettingFlag(boolean on) { put("jumpToSettingFlag", on); }
    public void setUsageAccessRequested(boolean on) { put("usage_access_requested", on); }
    /**
     * Reads the key that setUsageAccessRequested writes.
     */
    public boolean isPermissionRequested() { return get("usage_access_requested", false); }
    public boolean isPermissionSeen() { return get("permission_seen", false); }
    public void setPermissionSeen(boolean on) { put("permission_seen", on); }
    public void setAccountGranted(boolean on) { put("account_granted", on); }

    /**
     * Gives the string "-1", not an empty string, when no answer was saved.
     */
    public String getRecoveryAnswer() { return get("password_recovery_answer", "-1"); }
    public void setRecoveryAnswer(String answer) { put("password_recovery_answer", answer); }

    // emails: the security email set by the user, else the account's
    public String getSecurityEmail() { return get("security_email", ""); }
    public void setSecurityEmail(String email) { put("security_email", email); }
    public void setSecurityEmailSaved(boolean saved) { put("security_email_saved", saved); }
    public String getEmail() { return getSecurityEmail(); }
    public void setEmail(String email) { setSecurityEmail(email); }
    /**
     * setRecoveryEmail and getAccountEmail share "account_email"; getSecurityEmail reads the
     * separate "security_email" key.
     */
    public void setRecoveryEmail(String email) { put("account_email", email); }
    public String getAccountEmail() { return get("account_email", ""); }
    public String getFallbackEmail() { return get("fallback_email", ""); }
    public void setFallbackEmail(String email) { put("fallback_email", email); }

    /**
     * isSetupComplete below reads this same key.
     */
    public boolean isPasswordSet() { return get("set_password", false); }
    public void setPasswordSet(boolean set) { put("set_password", set); }

    /**
     * There is no increment method: a caller counting launches reads the value, adds one and
     * writes the result back.
     */
    public int getLaunchCount() { return get("launch_count", 0); }
    public void setLaunchCount(int count) { put("launch_count", count); }

    public void setRelock(boolean on) { put("relock", on); }

    /**
     * isAppListShown below reads this same key.
     */
    public boolean isInitialized() { return get("initialized", false); }
    public void setInitialized(boolean on) { put("initialized", on); }
    /**
     * Reads the key that setGuideFinished writes.
     */
    public boolean hasAppliedDefaults() { return get("guide_finished", false); }
    public void setGuideFinished(boolean on) { put("guide_finished", on); }
    public boolean isSetupComplete() { return get("set_password", false); }
    public boolean isAppListShown() { return get("initialized", false); }
    public void setShowSettingsGuide(boolean on) { put("show_settings_guide", on); }

    public boolean isShowNews() { return get("show_news", false); }
    public void setShowNews(boolean on) { put("show_news", on); }
    /**
     * Reads "beta_news", the key setBetaNewsEnabled writes, not "show_news".
     */
    public boolean isShowNewsAvailable() { return get("beta_news", false); }
    public void setBetaNewsEnabled(boolean on) { put("beta_news", on); }
    public void setNewsGuideSeen(boolean on) { put("news_guide_seen", on); }

    /**
     * False until setNotifyChecked(true) is called.
     */
    public boolean isNotifyChecked() { return get("notify_checked", false); }
    public void setNotifyChecked(boolean on) { put("notify_checked", on); }
}
