package com.jalvavo.basemodule.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A tracker class to get current {@link android.app.Activity} instances.
 *
 */

public class ActivityTracker {
    /**
     * The holder class is initialised only on the first getInstance() call, and the JVM's class
     * initialisation makes that creation thread-safe.
     */
    private static class SingletonHolder {
        private static final ActivityTracker instance = new ActivityTracker();
    }

    /**
     * Returns the unique singleton instance of this tracker class.
     * The instance is managed by the process, so it will be recreated
     * if the process is killed and restarted by the Android system.
     *
     * @return the singleton instance of this tracker class.
     */
    public static ActivityTracker getInstance() {
        return ActivityTracker.SingletonHolder.instance;
    }

    /**
     * Pairs one Activity with the last lifecycle state reported for it; a record exists only for
     * activities created after register().
     */
    private static class ActivityRecord {
        static final int STATE_CREATED = 1;
        static final int STATE_STARTED = 2;
        static final int STATE_RESUMED = 3;
        static final int STATE_PAUSED = 4;
        static final int STATE_STOPPED = 5;
        int state;
        Activity activity;
    }

    /**
     * Records stay in creation order, so the last one is the newest live activity. The lists are
     * unsynchronised and fed by lifecycle callbacks on the main thread, so the query methods
     * belong on that thread too.
     */
    private final ArrayList<ActivityRecord> activityRecords = new ArrayList<ActivityRecord>(8);
    /**
     * Scratch list reused by removeFinished() to avoid allocating on every call; it is empty
     * between calls.
     */
    private final ArrayList<ActivityRecord> finishedRecords = new ArrayList<ActivityRecord>(8);

    /**
     * Registers this tracker object to the specified application.
     * To make the tracker works, this must be invoked early, so that the
     * tracker can receive Activity creation events. Normally, this is
     * done in the {@link android.app.Application#onCreate()} method of
     * the application object.
     *
     * @param app the {@link android.app.Application} object.
     */
    public void register(Application app) {
        // Each call adds another callback, so calling this twice records every activity twice.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                final ActivityRecord record = new ActivityRecord();
                record.state = ActivityRecord.STATE_CREATED;
                record.activity = activity;
                // Appending on creation is what lets the last element count as the top activity.
                activityRecords.add(record);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Null for activities created before register(); their state changes are ignored.
                final ActivityRecord record = findRecord(activity);
                if (record != null) {
                    record.state = ActivityRecord.STATE_STARTED;
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                final ActivityRecord record = findRecord(activity);
                if (record != null) {
                    record.state = ActivityRecord.STATE_RESUMED;
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                final ActivityRecord record = findRecord(activity);
                if (record != null) {
                    record.state = ActivityRecord.STATE_PAUSED;
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                final ActivityRecord record = findRecord(activity);
                if (record != null) {
                    record.state = ActivityRecord.STATE_STOPPED;
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Drops the destroyed activity's record and every record whose activity is
                // finishing.
                final ActivityRecord record = findRecord(activity);
                if (record != null) {
                    activityRecords.remove(record);
                }
                removeFinished();
            }
        });
    }

    /**
     * Returns the top {@link android.app.Activity} object, or null if no such object exists.
     * The top Activity means the one that has just been pushed onto the activity stack
     * (normally this is the activity that is currently displayed on the screen).
     *
     * @return the top {@link android.app.Activity} object, or null if not existed.
     * @see #register(android.app.Application) register()
     */
    @Nullable
    public Activity getTopActivity() {
        removeFinished();
        // The top is the most recently created activity that is not finishing, whatever its
        // current state.
        return activityRecords.isEmpty() ? null : activityRecords.get(activityRecords.size() - 1).activity;
    }

    /**
     * Checks if a {@link android.app.Activity} currently is on resumed state (onResume()
     * has already been invoked but onPause() is not yet).
     *
     * @return if a {@link android.app.Activity} currently is on resumed state indeed.
     * @see #register(android.app.Application) register()
     */
    public boolean hasResumedActivity() {
        removeFinished();
        for (ActivityRecord record : activityRecords) {
            if (record.state == ActivityRecord.STATE_RESUMED) {
                return true;
            }
        }

        return false;
    }

    /**
     * Checks if a {@link android.app.Activity} with a specified type exists on the activity stack.
     *
     * @param activityClass the type of the {@link android.app.Activity}.
     * @return if the {@link android.app.Activity} exists indeed.
     * @see #register(android.app.Application) register()
     */
    public boolean hasActivity(Class activityClass) {
        removeFinished();
        if (activityRecords.isEmpty()) {
            return false;
        }

        // Matches the exact class by name, so subclasses of activityClass do not count.
        final String activityClassName = activityClass.getName();
        for (ActivityRecord record : activityRecords) {
            if (record.activity.getClass().getName().equals(activityClassName)) return true;
        }

        return false;
    }

    /**
     * Finishes every instance of the exact class; finish() makes isFinishing() true, so
     * removeFinished() drops them at once. Does nothing when none exist.
     */
    public void finishActivities(Class activityClass) {
        List<Activity> list = getActivities(activityClass);
        if (list != null) {
            for (Activity activity : list) {
                activity.finish();
            }
            removeFinished();
        }
    }

    /**
     * Returns the list of {@link android.app.Activity} objects of a specified type.
     * The result list contains references to all instances of the specified Activity
     * class on the activity stack.
     *
     * @param activityClass the type of the {@link android.app.Activity}.
     * @return the list of {@link android.app.Activity} objects, or null if not existed.
     * @see #register(android.app.Application) register()
     */
    public List<Activity> getActivities(Class activityClass) {
        removeFinished();
        if (activityRecords.isEmpty()) {
            return null;
        }

        final LinkedList<Activity> result = new LinkedList<Activity>();
        for (ActivityRecord record : activityRecords) {
            if (activityClass.getName().equals(record.activity.getClass().getName())) {
                result.add(record.activity);
            }
        }

        // Returns null rather than an empty list, so callers must null-check.
        return result.isEmpty() ? null : result;
    }

    /**
     * Collects first and removes afterwards because removing inside the for-each would throw
     * ConcurrentModificationException.
     */
    private void removeFinished() {
        finishedRecords.clear();

        for (ActivityRecord record : activityRecords) {
            if (record.activity.isFinishing()) {
                finishedRecords.add(record);
            }
        }

        if (!finishedRecords.isEmpty()) {
            activityRecords.removeAll(finishedRecords);
            finishedRecords.clear();
        }
    }

    private ActivityRecord findRecord(Activity activity) {
        for (ActivityRecord record : activityRecords) {
            // Identity comparison, so each Activity instance has its own record.
            if (record.activity == activity) {
                return record;
            }
        }

        return null;
    }
}
