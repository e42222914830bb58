/*
 * Gives an unlock window the theme to draw. That is the stored current theme, read through
 * ThemeManager, or a built-in fallback with id window_default made from colour resources. apply()
 * stamps the current theme's start time once and writes it back under the same preferences key
 * that ThemeManager reads.
 */
package com.jalvavo.newcleaner.applock.module.theme;

import android.content.Context;

import com.google.gson.Gson;
import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.applock.library.window.LockPreferences;
import com.jalvavo.newcleaner.applock.module.theme.store.bean.PatternThemeInfo;
import com.jalvavo.newcleaner.applock.module.theme.store.bean.PinThemeInfo;
import com.jalvavo.newcleaner.applock.module.theme.store.bean.ThemeInfo;

/**
 * The theme an unlock window draws with: the applied one, else the default.
 */
public class ThemeHelper {

    private final Context context;

    public ThemeHelper(Context context) {
        // The application context is kept so the helper does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    public ThemeInfo getCurrentTheme() {
        return ThemeManager.getInstance().getCurrentTheme(context);
    }

    public ThemeInfo getDefaultTheme() {
        ThemeInfo theme = new ThemeInfo();
        theme.setId("window_default");
        // The success colour reuses the regular colour, and the PIN style carries only its theme
        // id, so its icon arrays stay null and its resource ids 0.
        theme.setPatternTheme(new PatternThemeInfo(context.getResources().getColor(R.color.lock_pattern_view_regular_color),
                context.getResources().getColor(R.color.lock_pattern_view_error_color),
                context.getResources().getColor(R.color.lock_pattern_view_regular_color)));
        PinThemeInfo pin = new PinThemeInfo();
        pin.setThemeId("window_default");
        theme.setPinTheme(pin);
        return theme;
    }

    /** Marks the start of the current theme's use at its first unlock. */
    public void apply() {
        ThemeInfo theme = getCurrentTheme();
        // beginTime 0 means not yet stamped, so only the first call after a theme becomes current
        // records the time. It writes current_theme directly, leaving history_theme unchanged.
        if (theme != null && theme.getBeginTime() == 0) {
            theme.setBeginTime(System.currentTimeMillis());
            LockPreferences.getInstance(context).setValue("current_theme", new Gson().toJson(theme));
        }
    }
}
