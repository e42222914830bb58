package com.jalvavo.newcleaner.UI.util;

import android.app.Activity;

import com.jalvavo.basemodule.util.ActivityTracker;

import java.util.List;

/**
 * Keeps one screen of a kind: called from a screen's onCreate, it finishes the older instances of
 * that screen's class, so the newest (the caller) stays.
 */
public class ActivityCloser {
    public static void closeOthers(Class<? extends Activity> activityClass) {
        List<Activity> activities = ActivityTracker.getInstance().getActivities(activityClass);
        for (int i = 0; activities != null && i < activities.size() - 1; i++) {
            activities.get(i).finish();
        }
    }
}
