/*
 * Reads the night bits of the current configuration's uiMode.
 */
package com.jalvavo.newcleaner.notifyclean;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Whether the system shows a dark theme, so the summary notification picks readable text colours.
 */
public class NightModeChecker {
    public static boolean isDarkTheme(Context context) {
        int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // An undefined night mode and UI_MODE_NIGHT_NO both count as light.
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }
}
