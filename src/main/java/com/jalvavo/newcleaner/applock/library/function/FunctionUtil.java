package com.jalvavo.newcleaner.applock.library.function;

import android.content.Context;

/**
 * Checks of the recovery email card.
 */
public class FunctionUtil {

    public static boolean isValidEmail(String email) {
        return AccountUtil.isValidEmail(email);
    }

    /** An email other than the device's Google account. */
    public static boolean isAlternateEmail(String email) {
        return false;
    }

    /** The lock has no way back: no account on the device to confirm with. */
    public static boolean hasSecurityIssue(Context context) {
        return AccountUtil.isAccountMissing(context);
    }
}
