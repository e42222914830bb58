/*
 * Keeps, for each activity class, a weak reference to the activity and the id of the container
 * view where its fragments are placed, so that fragments can be swapped into a registered
 * activity. One shared instance is created lazily through the holder class. registerActivity must
 * run before showFragment for that activity's class, or showFragment does nothing. Each
 * registration also prunes records whose activity has been collected or is finishing.
 */
package com.jalvavo.newcleaner.UI.util;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.jalvavo.newcleaner.UI.activity.BaseActivity;
import com.jalvavo.newcleaner.UI.antivirus.ResultFragment;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class ActivityFragmentManager {
    /**
     * Keyed by canonical class name, so there is at most one record per activity class and a
     * second instance of the same class replaces the first.
     */
    private final HashMap<String, ActivityRecord> records = new HashMap<>();
    /**
     * Scratch list for removeStaleRecords: keys are gathered here first because removing from the
     * map while iterating its entry set would throw ConcurrentModificationException.
     */
    private final LinkedList<String> staleKeys = new LinkedList<>();

    private ActivityFragmentManager() {}

    public static ActivityFragmentManager getInstance() {
        return Holder.INSTANCE;
    }

    public void registerActivity(FragmentActivity activity, int containerId) {
        String canonicalName = activity.getClass().getCanonicalName();
        ActivityRecord record = new ActivityRecord();
        record.activityRef = new WeakReference<>(activity);
        record.containerId = containerId;
        // The record is stored before pruning, so the prune below sees the new live activity
        // rather than an older one of the same class.
        records.put(canonicalName, record);
        removeStaleRecords();
    }

    // Drops records whose activity is gone or finishing.
    private void removeStaleRecords() {
        for (Map.Entry<String, ActivityRecord> entry : records.entrySet()) {
            // The weak reference yields null once the activity has been garbage collected, which
            // counts as stale here.
            Activity activity = entry.getValue().activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                continue;
            }
            staleKeys.add(entry.getKey());
        }
        for (String key : staleKeys) {
            records.remove(key);
        }
        // Emptied so that the next prune starts with no leftover keys.
        staleKeys.clear();
    }

    public void showFragment(FragmentActivity activity, Fragment fragment) {
        if (activity != null && !activity.isFinishing()) {
            String canonicalName = activity.getClass().getCanonicalName();
            ActivityRecord record = records.get(canonicalName);
            if (record == null) {
                return;
            }
            // A ResultFragment is added under the tag "result_fragment", while any other fragment
            // is added without a tag.
            if (fragment instanceof ResultFragment) {
                // commitAllowingStateLoss lets the replace go through even after the activity's
                // state has been saved, where a plain commit would throw.
                activity.getSupportFragmentManager().beginTransaction().replace(record.containerId, fragment, "result_fragment")
                        .commitAllowingStateLoss();
            } else {
                activity.getSupportFragmentManager().beginTransaction().replace(record.containerId, fragment)
                        .commitAllowingStateLoss();
            }
        }
    }

    /**
     * Looks the record up by class rather than by instance. A live activity only has its status
     * bar color reset through BaseActivity, and a collected or finishing one has its record
     * dropped.
     */
    public void refreshActivity(Class activityClass) {
        String canonicalName = activityClass.getCanonicalName();
        ActivityRecord record = records.get(canonicalName);
        if (record == null) {
            return;
        }
        FragmentActivity activity = record.activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).setStatusBarColor(-1);
            }
            return;
        }
        records.remove(canonicalName);
    }

    public static void updateResult(Class activityClass, ResultInfo info) {}

    public static class ResultInfo {
        public String title;
        public String summary;
    }

    private static class ActivityRecord {
        WeakReference<FragmentActivity> activityRef;
        int containerId;
    }

    /**
     * The nested class is initialised on the first getInstance call, so the instance is created
     * lazily and only once under the JVM's class-initialisation rules.
     */
    private static class Holder {
        private static final ActivityFragmentManager INSTANCE = new ActivityFragmentManager();
    }
}
