/*
 * Checks whether the launcher already holds a shortcut with a given title and intent by querying
 * the launcher's favorites content provider. The provider authority is found by scanning installed
 * packages for a provider guarded by a READ_SETTINGS permission. The com.android.launcher
 * permission name is tried first, then one built from the default home app's package name. If both
 * fail, a fixed authority chosen by SDK level is used. hasShortcut and findAuthorityByPermission
 * catch their exceptions and return false or an empty string instead.
 */
package com.jalvavo.newcleaner.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.util.List;

public class LauncherShortcutUtil {
    /**
     * True only when the favorites query returns at least one row matching both title and intent;
     * any exception, such as a missing provider or a denied permission, yields false.
     */
    public static boolean hasShortcut(Context mContext, String title, Intent intent) {
        boolean isInstallShortcut = false;
        try {
            final ContentResolver cr = mContext.getContentResolver();
            Uri CONTENT_URI = buildFavoritesUri(mContext);
            Cursor c = cr
                    .query(CONTENT_URI,
                            new String[]{"title", "intent"},
                            "title=?  and intent=?",
                            new String[]{title, intent.toUri(0)},
                            null);
            if (c != null && c.getCount() > 0) {
                isInstallShortcut = true;
            }
            if (c != null && !c.isClosed()) {
                c.close();
            }
        } catch (Exception e) {
        }
        return isInstallShortcut;
    }

    private static Uri buildFavoritesUri(Context mContext) {
        StringBuilder builder = new StringBuilder();
        String authority = getLauncherAuthority(mContext);
        // A blank result from the generic permission triggers a second scan, e.g. home package p
        // gives p.permission.READ_SETTINGS. If no home app resolves, the name is just
        // .permission.READ_SETTINGS.
        if (authority == null || authority.trim().equals("")) {
            authority = findAuthorityByPermission(mContext, getDefaultLauncherPackage(mContext) + ".permission.READ_SETTINGS");
        }
        builder.append("content://");
        // Fallback authority by SDK level: below 8, from 8 to 18, and 19 or higher each get a
        // different stock launcher name.
        if (TextUtils.isEmpty(authority)) {
            int currentapiVersion = android.os.Build.VERSION.SDK_INT;
            if (currentapiVersion < 8) {
                builder.append("com.android.launcher.settings");
            } else if (currentapiVersion < 19) {
                builder.append("com.android.launcher2.settings");
            } else {
                builder.append("com.android.launcher3.settings");
            }
        } else {
            builder.append(authority);
        }
        builder.append("/favorites?notify=true");
        return Uri.parse(builder.toString());

    }

    public static String getLauncherAuthority(Context mContext) {
        return findAuthorityByPermission(mContext, "com.android.launcher.permission.READ_SETTINGS");
    }

    /**
     * Returns the authority of the first provider, in installed-package order, whose read or write
     * permission equals permission. Returns an empty string if permission is empty, nothing
     * matches, or the scan throws.
     */
    public static String findAuthorityByPermission(Context mContext, String permission) {
        if (TextUtils.isEmpty(permission)) {
            return "";
        }
        String authority = "";
        try {
            PackageManager pm = mContext.getPackageManager();
            // GET_PROVIDERS is what fills each PackageInfo.providers; without it the arrays stay
            // null and nothing matches.
            List<PackageInfo> packlist = pm.getInstalledPackages(PackageManager.GET_PROVIDERS);
            if (packlist == null) {
                return authority;
            }

            for (PackageInfo pak : packlist) {

                ProviderInfo[] providers = pak.providers;
                if (providers != null) {
                    for (ProviderInfo provider : providers) {
                        if (permission.equals(provider.readPermission) || permission.equals(provider.writePermission)) {
                            return provider.authority;
                        }
                    }
                }
            }

        } catch (Exception e) {
        }
        return authority;
    }

    public static String getDefaultLauncherPackage(Context mContext) {
        Intent localIntent = new Intent("android.intent.action.MAIN");
        localIntent.addCategory("android.intent.category.HOME");
        ResolveInfo resolveInfo = mContext.getPackageManager().resolveActivity(localIntent, 0);
        if (resolveInfo != null && resolveInfo.activityInfo != null) {
            // A resolved package of android is the system chooser, meaning no default home app is
            // set, and is treated as having no launcher.
            if (resolveInfo.activityInfo.packageName.equals("android")) {
                return "";
            }
            return resolveInfo.activityInfo.packageName;
        }
        return "";
    }


}
