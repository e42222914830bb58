/*
 * Thin wrappers over AccountUtil, used by the recovery email card.
 */
package com.jalvavo.newcleaner.applock.library.function;

import android.content.Context;
import android.text.TextUtils;

import com.jalvavo.newcleaner.MyApplication;

/**
 * Checks of the recovery email card.
 */
public class FunctionUtil {

    public static boolean isValidEmail(String email) {
        return AccountUtil.isValidEmail(email);
    }

    /** An email other than the device's Google account, when the device has one. */
    public static boolean isAlternateEmail(String email) {
        // Uses the application context from MyApplication, not a caller's context.
        String account = AccountUtil.getGoogleAccount(MyApplication.Companion.getContext());
        // The comparison ignores case, so an email that differs from the account only in letter
        // case counts as the same. With no account this is false, and a null email counts as
        // different.
        return !TextUtils.isEmpty(account) && !account.equalsIgnoreCase(email);
    }

    /** The lock has no way back: no account on the device to confirm with. */
    public static boolean hasSecurityIssue(Context context) {
        return AccountUtil.isAccountMissing(context);
    }
}
