/*
 * Reads and writes the pattern and the PIN through one LockPreferences, answering whether each is
 * set and whether an entered value matches. The setting-PIN flag lives only in memory.
 */
package com.jalvavo.newcleaner.applock.common;

import android.content.Context;
import android.text.TextUtils;

import com.jalvavo.newcleaner.applock.library.window.LockPreferences;

/**
 * Holds the app lock codes: the pattern (as LockPatternView.patternToString gives it) and the PIN,
 * both kept in LockPreferences. The check methods are also called by reflection from the unlock
 * windows (checkPinPwd, checkNinePwd).
 */
public class PasswordManager {

    private static PasswordManager instance;
    private final LockPreferences preferences;
    private boolean settingPinPassword;

    /**
     * The singleton keeps the LockPreferences of the first context passed; later contexts are
     * ignored.
     */
    private PasswordManager(Context context) {
        preferences = LockPreferences.getInstance(context);
    }

    public static synchronized PasswordManager getInstance(Context context) {
        if (instance == null) {
            instance = new PasswordManager(context);
        }
        return instance;
    }

    public boolean bHavePatternPwd() {
        // TextUtils.isEmpty treats null and empty alike, so either counts as no pattern.
        return !TextUtils.isEmpty(preferences.getPatPassword());
    }

    public boolean isHavePinPwd() {
        return !TextUtils.isEmpty(preferences.getPinPassword());
    }

    public boolean havePwd() {
        return bHavePatternPwd() || isHavePinPwd();
    }

    public boolean checkPatternPwd(String pattern) {
        // The is-set check comes first, so with no stored pattern every input fails, including an
        // empty one.
        return bHavePatternPwd() && preferences.getPatPassword().equals(pattern);
    }

    public boolean checkNinePwd(String pattern) {
        return checkPatternPwd(pattern);
    }

    public boolean checkPinPwd(String pin) {
        return isHavePinPwd() && preferences.getPinPassword().equals(pin);
    }

    public void setPatternPwd(String pattern) {
        preferences.setPatPassword(pattern);
    }

    public void setPinPwd(String pin) {
        preferences.setPinPassword(pin);
    }

    /** True while a screen that sets a new PIN is in the foreground. */
    public void setSetPinPassword(boolean setting) {
        // Not saved to preferences, so it is false again after the process restarts.
        settingPinPassword = setting;
    }

    public boolean isSetPinPassword() {
        return settingPinPassword;
    }
}
