/*
 * The email getters and the email setter go to AppLockSettings, so both classes share one value.
 * Only the alternate email and the confirmed and skipped flags are stored through this class's own
 * preferences.
 */
package com.jalvavo.newcleaner.applock.config;

import android.content.Context;

import com.jalvavo.newcleaner.applock.library.window.BasePreferences;

/**
 * The recovery email card: the email (the security email of AppLockSettings), the alternate one,
 * and whether it was confirmed or skipped.
 */
public class AppLockPrefs extends BasePreferences {

    private static AppLockPrefs instance;
    private final Context context;

    private AppLockPrefs(Context context) {
        super(context);
        // This is the application context from getInstance, used for each AppLockSettings lookup.
        this.context = context;
    }

    public static synchronized AppLockPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new AppLockPrefs(context.getApplicationContext());
        }
        return instance;
    }

    public String getEmail() { return AppLockSettings.getInstance(context).getSecurityEmail(); }
    public void setEmail(String email) { AppLockSettings.getInstance(context).setSecurityEmail(email); }
    public String getDefaultEmail() { return AppLockSettings.getInstance(context).getAccountEmail(); }
    public void setAlternateEmail(String email) { put("alternate_email", email); }
    public void setEmailConfirmed(boolean confirmed) { put("email_confirmed", confirmed); }
    /**
     * Reads false when the skip flag was never written.
     */
    public boolean isEmailCardSkipped() { return get("email_card_skipped", false); }
}
