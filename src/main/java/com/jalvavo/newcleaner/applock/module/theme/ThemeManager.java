/*
 * Keeps the applied lock-window theme under the current_theme key and the theme it replaced under
 * history_theme, both as Gson JSON in LockPreferences. A stored value of default, an empty value
 * or unreadable JSON reads back as null, which callers treat as the built-in default theme.
 */
package com.jalvavo.newcleaner.applock.module.theme;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jalvavo.newcleaner.applock.library.window.LockPreferences;
import com.jalvavo.newcleaner.applock.module.theme.store.bean.ThemeInfo;

/**
 * The applied theme and the one before it, kept as JSON in LockPreferences.
 */
public class ThemeManager {

    private static ThemeManager instance;
    /**
     * Application context cached by getCurrentTheme; getHistoryTheme returns null until
     * getCurrentTheme or setCurrentTheme has run at least once.
     */
    private Context context;

    public static synchronized ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }

    public ThemeInfo getCurrentTheme(Context context) {
        this.context = context.getApplicationContext();
        return read(LockPreferences.getInstance(context).getValue("current_theme"));
    }

    public ThemeInfo getHistoryTheme() {
        return context == null ? null : read(LockPreferences.getInstance(context).getValue("history_theme"));
    }

    /** Makes the theme current; the previous one becomes the history, ended now. */
    public void setCurrentTheme(Context context, ThemeInfo theme) {
        // Reading the old theme first also caches the context. When the old theme is null (the
        // default), history_theme keeps its earlier value. Going from the default to theme A
        // leaves history alone; going from A back to the default saves A with an end time of now.
        ThemeInfo previous = getCurrentTheme(context);
        LockPreferences preferences = LockPreferences.getInstance(context);
        if (previous != null) {
            previous.setEndTime(System.currentTimeMillis());
            preferences.setValue("history_theme", new Gson().toJson(previous));
        }
        // A null theme is stored as the default marker, which read() maps back to null.
        preferences.setValue("current_theme", theme == null ? "default" : new Gson().toJson(theme));
    }

    private static ThemeInfo read(String json) {
        if (TextUtils.isEmpty(json) || "default".equals(json)) return null;
        try {
            return new Gson().fromJson(json, ThemeInfo.class);
        } catch (Exception e) {
            return null;
        }
    }
}
