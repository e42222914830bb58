/*
 * A lazily created, process-wide singleton that turns a guide step number into a logged event
 * name. For example, step 2 logs NotifyClean_guide_2.
 */
package com.jalvavo.newcleaner.notifyclean.tracker;

import android.content.Context;

import com.jalvavo.basemodule.stat.EventLogger;

/**
 * Reports the steps of the notification access guide to the app's event log.
 */
public class NotifyTracker {
    private static NotifyTracker instance;

    /**
     * The context is ignored; synchronized keeps creation to a single instance.
     */
    public static synchronized NotifyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new NotifyTracker();
        }
        return instance;
    }

    public void track(int step) {
        EventLogger.Companion.log("NotifyClean_guide_" + step);
    }
}
