/*
 * Finishes every one of the five feature screens except the one whose class is passed in, going
 * through the shared activity stack, so that only that feature stays open.
 */
package com.jalvavo.newcleaner.UI.util;

import com.jalvavo.basemodule.manager.ActivityStack;
import com.jalvavo.newcleaner.UI.activity.AntivriusActivity;
import com.jalvavo.newcleaner.UI.activity.BoostActvity;
import com.jalvavo.newcleaner.UI.activity.CleanerActivity;
import com.jalvavo.newcleaner.UI.activity.CpuCoolerActivity;
import com.jalvavo.newcleaner.UI.activity.NotificationListActivity;

public class FeatureActivities {
    private static final Class[] FEATURE_ACTIVITIES = {CleanerActivity.class, AntivriusActivity.class, BoostActvity.class,
            CpuCoolerActivity.class, NotificationListActivity.class};

    // Finishes every feature activity except the given one.
    public static void finishOthers(Class keep) {
        for (Class activityClass : FEATURE_ACTIVITIES) {
            // Classes are compared by fully qualified name. If the keep class is not in the array,
            // all five classes are finished.
            if (!activityClass.getName().equals(keep.getName())) {
                ActivityStack.getInstance().finish(activityClass);
            }
        }
    }
}
