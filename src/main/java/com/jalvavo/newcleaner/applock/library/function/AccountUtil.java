/*
 * Lists installed system packages and home-screen apps through PackageManager, and reads the
 * device's first Google account through AccountManager. The login and email checks all derive from
 * that account name, where an empty string means there is no account.
 */
package com.jalvavo.newcleaner.applock.library.function;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.List;

/**
 * Packages and accounts the app lock needs to know about.
 */
public class AccountUtil {

    public static List<String> getSystemPackages(PackageManager pm) {
        List<String> packages = new ArrayList<>();
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            // Only apps with FLAG_SYSTEM set are kept, in the order PackageManager returns them.
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) packages.add(info.packageName);
        }
        return packages;
    }

    public static List<String> getLauncherPackages(PackageManager pm) {
        List<String> packages = new ArrayList<>();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // Every activity answering the HOME intent adds its package, so a package with two home
        // activities appears twice.
        for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
            packages.add(info.activityInfo.packageName);
        }
        return packages;
    }

    /** Packages never offered for locking: this app and the launchers. */
    public static List<String> getUnlockPackages(Context context) {
        List<String> packages = getLauncherPackages(context.getPackageManager());
        // The list is a fresh ArrayList, so adding this app's own package to it is allowed.
        packages.add(context.getPackageName());
        return packages;
    }

    public static String getGoogleAccount(Context context) {
        try {
            Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
            // When there are several Google accounts, only the first one is used.
            if (accounts.length > 0) return accounts[0].name;
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getAccountEmail(Context context) {
        return getGoogleAccount(context);
    }

    public static boolean isLoggedIn(Context context) {
        return !TextUtils.isEmpty(getGoogleAccount(context));
    }

    public static boolean isAccountMissing(Context context) {
        return !isLoggedIn(context);
    }

    public static boolean isValidEmail(String email) {
        // Null or empty input is rejected before the pattern is tried.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
