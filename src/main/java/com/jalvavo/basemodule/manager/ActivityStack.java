/*
 * Eager singleton that forwards finish requests to ActivityTracker and holds no state of its own.
 */
package com.jalvavo.basemodule.manager;

import com.jalvavo.basemodule.util.ActivityTracker;

/**
 * The open activities, as ActivityTracker records them.
 */
public class ActivityStack {
    private static final ActivityStack instance = new ActivityStack();

    public static ActivityStack getInstance() {
        return instance;
    }

    /** Finishes every open activity of the given class. */
    public void finish(Class activityClass) {
        ActivityTracker.getInstance().finishActivities(activityClass);
    }
}
