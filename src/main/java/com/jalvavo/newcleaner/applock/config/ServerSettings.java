/*
 * Stores a replacement server base and rewrites URLs onto it on demand. The stored value is read
 * from LockPreferences on every call, so a change applies to the next URL resolved.
 */
package com.jalvavo.newcleaner.applock.config;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.jalvavo.newcleaner.applock.library.window.LockPreferences;

/**
 * The setting "applock_server_base" (for example http://localhost:8080) points the theme store,
 * the pendant icons and the reset email at a local replacement server: the scheme, host and port
 * of their URLs are replaced by it. Unset, the URLs stay as written.
 */
public class ServerSettings {

    public static final String KEY = "applock_server_base";
    /**
     * This is set by the context-taking resolve. Until that has run once with a non-null context,
     * the one-argument resolve returns every URL unchanged.
     */
    private static Context appContext;

    public static void setServerBase(Context context, String base) {
        LockPreferences.getInstance(context).setValue(KEY, base);
    }

    public static String resolve(Context context, String url) {
        if (context != null) appContext = context.getApplicationContext();
        return resolve(url);
    }

    public static String resolve(String url) {
        if (appContext == null) return url;
        String base = LockPreferences.getInstance(appContext).getValue(KEY);
        // "default" counts as unset, the same as an empty value.
        if (TextUtils.isEmpty(base) || "default".equals(base)) return url;
        Uri uri = Uri.parse(url);
        String rest = url.substring(url.indexOf(uri.getAuthority()) + uri.getAuthority().length());
        return base.replaceAll("/+$", "") + rest;
    }
}
