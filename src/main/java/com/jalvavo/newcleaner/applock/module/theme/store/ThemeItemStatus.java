/*
 * Works out how a store entry is shown and where a theme's files live on the device. A theme
 * counts as downloaded when it is bundled or its unzip directory exists. It counts as current when
 * its id matches ThemeManager's stored theme; with no stored theme, only the window_default id
 * matches. ThemeDetailActivity uses the same unzip path to find background.png.
 */
package com.jalvavo.newcleaner.applock.module.theme.store;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.jalvavo.newcleaner.applock.config.ServerSettings;
import com.jalvavo.newcleaner.applock.module.theme.ThemeManager;
import com.jalvavo.newcleaner.applock.module.theme.store.bean.RequestThemeInfo;
import com.jalvavo.newcleaner.applock.module.theme.store.bean.ThemeInfo;

import java.io.File;

/**
 * Where a theme's files are, and how a theme shows in the store.
 */
public class ThemeItemStatus {

    private static final String THEMES_ZIP_URL = "https://sec.themestore.example/applock/api/20161126/themes/";

    private final RequestThemeInfo info;
    private final boolean downloaded;

    public ThemeItemStatus(Context context, RequestThemeInfo info) {
        this.info = info;
        // Computed once in the constructor, so a download that finishes later shows only in a new
        // instance.
        this.downloaded = info.isLocal() || new File(getUnzipDir(context, info.getId())).exists();
    }

    /** Marked new by the server and not downloaded yet. */
    public boolean isNew() {
        return info.isNew() && !downloaded;
    }

    public boolean isSelected(Context context) {
        return isCurrent(context, info.getId());
    }

    /** Where the theme's zip is served, following the server setting. */
    public static String getDownloadUrl(String id) {
        return ServerSettings.resolve(THEMES_ZIP_URL + id + ".zip");
    }

    public static int getBackgroundColor(Context context, ThemeInfo theme) {
        if (theme != null && !TextUtils.isEmpty(theme.getBackgroundColorValue())) {
            try {
                return Color.parseColor(theme.getBackgroundColorValue());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        // Black when there is no theme, no value, or a value that Color.parseColor rejects.
        return Color.BLACK;
    }

    public static String getZipPath(Context context, String id) {
        return new File(context.getFilesDir(), "applock/themes/" + id + ".zip").getPath();
    }

    public static String getUnzipDir(Context context, String id) {
        // File drops a trailing slash, so the separator is added again: id abc gives
        // <filesDir>/applock/themes/abc/.
        return new File(context.getFilesDir(), "applock/themes/" + id + "/").getPath() + File.separator;
    }

    static boolean isCurrent(Context context, String id) {
        ThemeInfo current = ThemeManager.getInstance().getCurrentTheme(context);
        return current == null ? "window_default".equals(id) : TextUtils.equals(current.getId(), id);
    }
}
