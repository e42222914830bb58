/*
 * Stores the source's ordinal for the later guide checks and sends an applock_open event. Its from
 * parameter is the lowercased enum name: SENSITIVE_DIALOG gives sensitive_dialog.
 */
package com.jalvavo.newcleaner.applock.common.analytics;

import android.content.Context;

import com.jalvavo.basemodule.stat.UltraAnalytics;
import com.jalvavo.newcleaner.notifyclean.modle.CleanPreferences;

/**
 * Records where app lock was opened from: the launch source for the guide checks, and an event.
 */
public class Analytics {

    public static void track(Context context, AnalyticsSource source) {
        CleanPreferences.setLaunchSource(context, source.ordinal());
        UltraAnalytics.newEvent("applock_open").addParam("from", source.name().toLowerCase()).send();
    }
}
