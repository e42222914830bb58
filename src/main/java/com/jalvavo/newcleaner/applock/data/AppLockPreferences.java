/*
 * Keeps one preferences instance for the process and stores the theme list as a Gson JSON string
 * under the key cached_themes. saveThemes writes that string and getCachedThemes reads it back.
 */
package com.jalvavo.newcleaner.applock.data;

import android.content.Context;

import com.google.gson.Gson;
import com.jalvavo.newcleaner.applock.library.window.BasePreferences;
import com.jalvavo.newcleaner.applock.module.theme.store.bean.RequestThemesInfo;
import com.jalvavo.newcleaner.applock.module.theme.store.bean.local.ActivityLocalRequestThemeInfo;
import com.jalvavo.newcleaner.applock.module.theme.store.bean.RequestThemeInfo;

/**
 * The last theme list from the server, cached as JSON.
 */
public class AppLockPreferences extends BasePreferences {

    private static AppLockPreferences instance;

    private AppLockPreferences(Context context) {
        super(context);
    }

    /**
     * Synchronized and built from the application context, so every caller shares one instance
     * that holds no activity.
     */
    public static synchronized AppLockPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new AppLockPreferences(context.getApplicationContext());
        }
        return instance;
    }

    public RequestThemesInfo getCachedThemes() {
        String json = get("cached_themes", "");
        // Nothing saved yet gives null, which callers receive the same way as a failed read.
        if (json.isEmpty()) return null;
        try {
            RequestThemesInfo info = new Gson().fromJson(json, RequestThemesInfo.class);
            // the bundled default is stored like the others; give it back as the local item
            for (int i = 0; i < info.getThemes().size(); i++) {
                RequestThemeInfo theme = info.getThemes().get(i);
                if ("window_default".equals(theme.getId())) info.getThemes().set(i, new ActivityLocalRequestThemeInfo());
            }
            return info;
        } catch (Exception e) {
            return null;
        }
    }

    public void saveThemes(RequestThemesInfo info) {
        // Replaces the whole cached list; nothing is merged.
        put("cached_themes", new Gson().toJson(info));
    }
}
