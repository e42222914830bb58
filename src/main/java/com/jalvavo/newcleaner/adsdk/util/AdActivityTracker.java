/*
 * Watches every activity's lifecycle across the application to drive ad loading and a one-time
 * rating prompt. When one of the counted feature screens is created, it preloads the interstitials
 * around the result screen and fills the result ad slot. When one of the result screens pauses
 * while a ResultFragment sits under the "result_fragment" tag, it marks a prompt as pending. The
 * next resumed activity clears that mark, and only MainActivity acts on it: it either opens
 * RateDialogActivity once or queries post-result interstitial readiness. Started and stopped
 * callbacks keep a running count of started activities for logging.
 */
package com.jalvavo.newcleaner.adsdk.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.jalvavo.basemodule.log.Logger;
import com.jalvavo.newcleaner.UI.activity.AntivriusActivity;
import com.jalvavo.newcleaner.UI.activity.BoostActvity;
import com.jalvavo.newcleaner.UI.activity.CleanerActivity;
import com.jalvavo.newcleaner.UI.activity.CpuCoolerActivity;
import com.jalvavo.newcleaner.UI.activity.MainActivity;
import com.jalvavo.newcleaner.UI.activity.NotificationListActivity;
import com.jalvavo.newcleaner.UI.activity.NtGuideAnimActivity;
import com.jalvavo.newcleaner.UI.activity.RateDialogActivity;
import com.jalvavo.newcleaner.UI.antivirus.ResultFragment;
import com.jalvavo.newcleaner.adsdk.AdSdk;
import com.jalvavo.newcleaner.util.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

public class AdActivityTracker implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "ultra_adsdk";
    /**
     * Number of activities between onStart and onStop; raised in onActivityStarted, lowered in
     * onActivityStopped, and only ever logged.
     */
    private int activityCount = 0;
    /**
     * Set in onActivityPaused when a result screen is left with its result fragment attached;
     * cleared on every resume, so it lasts only until the very next resumed activity.
     */
    private boolean pendingRateDialog = false;
    /**
     * Simple class names whose pause can arm the rating prompt; matching by getSimpleName means a
     * same-named class in another package also matches.
     */
    private List<String> resultActivities = new ArrayList<>();
    /**
     * Simple class names whose creation triggers ad preloading; same as resultActivities except
     * NtGuideAnimActivity takes the place of NotificationListActivity.
     */
    private List<String> countedActivities = new ArrayList<>();
    /**
     * In-memory copy of the persisted "show_rate_dialog" preference, defaulting to true; once the
     * dialog is shown it is set false in both places and nothing here sets it back.
     */
    private boolean showRateDialog = false;

    public AdActivityTracker() {
        resultActivities.add(CpuCoolerActivity.class.getSimpleName());
        resultActivities.add(BoostActvity.class.getSimpleName());
        resultActivities.add(CleanerActivity.class.getSimpleName());
        resultActivities.add(AntivriusActivity.class.getSimpleName());
        resultActivities.add(NotificationListActivity.class.getSimpleName());
        countedActivities.add(CpuCoolerActivity.class.getSimpleName());
        countedActivities.add(BoostActvity.class.getSimpleName());
        countedActivities.add(CleanerActivity.class.getSimpleName());
        countedActivities.add(AntivriusActivity.class.getSimpleName());
        countedActivities.add(NtGuideAnimActivity.class.getSimpleName());
        showRateDialog = (boolean)PreferenceHelper.get("show_rate_dialog", true);
    }

    @Override
    public void onActivityCreated(final Activity activity, Bundle bundle) {
        Logger.debug(TAG, activity.getClass().getSimpleName() + ": onCreate");
        if (countedActivities != null && countedActivities.contains(activity.getClass().getSimpleName())) {
            // Pre-result interstitial is requested first, then result slot 3 is filled, then the
            // post-result interstitial is preloaded, each keyed by the screen's simple name.
            AdSdk.preload(AdSdk.TYPE_PRE_RESULT_INTERSTITIAL, activity.getClass().getSimpleName());
            AdSdk.showAdInSlot(AdSdk.TYPE_RESULT, 3, activity.getClass().getSimpleName());
            AdSdk.preload(AdSdk.TYPE_POST_RESULT_INTERSTITIAL, activity.getClass().getSimpleName());
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        try {
            Logger.debug(TAG, activity.getClass().getSimpleName() + ": onStart");
            activityCount++;
        } catch (Exception e) {
        } catch (Error e) {
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Logger.debug(TAG, activity.getClass().getSimpleName() + ": onResumed");
        // Example: CleanerActivity pauses with ResultFragment attached (pending becomes true),
        // then MainActivity resumes; on the first such return showRateDialog is true and the
        // dialog opens, and later returns take the else branch.
        if (MainActivity.class.getSimpleName().equals(activity.getClass().getSimpleName()) && pendingRateDialog) {
            if (showRateDialog) {
                // Both the field and the preference are cleared before launching, so a later
                // resume, even after a restart, goes to the else branch.
                showRateDialog = false;
                PreferenceHelper.put("show_rate_dialog", false);
                RateDialogActivity.Companion.start(activity);
            } else {
                AdSdk.isAdReady(AdSdk.TYPE_POST_RESULT_INTERSTITIAL, activity.getClass().getSimpleName());
            }
        }
        // Cleared unconditionally: if the activity resumed right after a result screen is not
        // MainActivity, the pending prompt is dropped.
        pendingRateDialog = false;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Logger.debug(TAG, activity.getClass().getSimpleName() + ": onPaused");
        if (resultActivities != null && resultActivities.contains(activity.getClass().getSimpleName())) {
            if (activity instanceof FragmentActivity) {
                // Only a fragment found under the "result_fragment" tag that is a ResultFragment
                // counts; a screen paused before its result appears leaves the flag untouched.
                Fragment resultFragment = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("result_fragment");
                if (resultFragment instanceof ResultFragment) {
                    pendingRateDialog = true;
                }
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        try {
            // Decremented before logging, so the logged value already excludes the stopping
            // activity.
            activityCount--;
            Logger.debug(TAG, activity.getClass().getSimpleName() + ": onStop, activityCount="+activityCount);
            logActivityCount();
        } catch (Exception e) {
        } catch (Error e) {
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        Logger.debug(TAG, activity.getClass().getSimpleName() + ": onSaveInstanceState");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Logger.debug(TAG, activity.getClass().getSimpleName() + ": onDestroy");
    }

    private void logActivityCount(){
        Logger.debug(TAG, "activity count "+ activityCount);
    }
}
