/*
 * Tests the prompt that a screen-on event may open while a cached game process is running.
 * screenOn sends the broadcast and waits up to three seconds of real time for an activity to be
 * started. Boost records control how long ago the last boost appears to be, and BoostGuideState
 * controls whether the ready page or the guide dialog is offered.
 */
package com.jalvavo.newcleaner.boost;

import static com.jalvavo.newcleaner.virusengine.AntivirusTestSupport.runUntil;
import static com.jalvavo.newcleaner.boost.BoostTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.jalvavo.basemodule.util.ActivityTracker;
import com.jalvavo.newcleaner.UI.activity.AutoBoostActivity;
import com.jalvavo.newcleaner.UI.activity.AutoBoostReadyActivity;
import com.jalvavo.newcleaner.UI.activity.NotificationDialogActivity;
import com.jalvavo.newcleaner.boost.autoboost.AutoBoostReadyManager;
import com.jalvavo.newcleaner.boost.autoboost.BoostGuideState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AutoBoostJobTest {

    /** Activities left resumed by earlier tests in this JVM would hold the prompt back. */
    @Before
    public void finishLeftoverActivities() {
        // Finishes the top activity until the tracker reports none.
        for (Activity a; (a = ActivityTracker.getInstance().getTopActivity()) != null; ) a.finish();
    }

    /** Turns the screen on and gives back the activity the poll opens, or null. */
    private static Intent screenOn() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // A one-slot array, so the lambda can store the intent it finds.
        Intent[] started = new Intent[1];
        // A real-time deadline: runUntil stops once an activity is started or three seconds pass.
        // A null result therefore means nothing was opened.
        long end = System.currentTimeMillis() + 3000;
        runUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null
                || System.currentTimeMillis() > end);
        return started[0];
    }

    @Test
    public void screenOnOffersAutoBoostWhenTheLastBoostIsOverAnHourOld() {
        setRunning(game());
        BoostGuideState.enable();
        // A boost 30 minutes ago is within the hour, so no prompt appears.
        boostedMinutesAgo(BoostHistory.TYPE_FIRST_FLAG, 30);
        assertNull(screenOn());

        // 61 minutes is just past the hour, so the ready page opens.
        boostedMinutesAgo(BoostHistory.TYPE_FIRST_FLAG, 61);
        Intent ready = screenOn();
        assertEquals(AutoBoostReadyActivity.class.getName(), ready.getComponent().getClassName());
        // The game is the process queued for the automatic boost.
        assertEquals(GAME, AutoBoostReadyManager.pendingProcesses.get(0).packageName);
    }

    @Test
    public void autoBoostStopsThePendingAppsAndSavesTheRecord() {
        setRunning(game());
        BoostGuideState.enable();
        assertNotNull(screenOn());
        Robolectric.buildActivity(AutoBoostActivity.class).setup();
        // The shadow ActivityManager records the package passed to killBackgroundProcesses. The
        // wait ends once the game was stopped and a third-type boost record is active.
        runUntil(() -> GAME.equals(activityManager().getBackgroundPackage()) && BoostHistory.isThirdBoostActive());
    }

    @Test
    public void guideDialogComesOnceTheGuidePageWasShown() {
        setRunning(game());
        // The guide page has not been shown yet, so screen on opens nothing.
        assertNull(screenOn());

        BoostGuideState.onGuideShown();
        Intent dialog = screenOn();
        assertEquals(NotificationDialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals(3, BoostGuideState.getGuideState());
    }
}
