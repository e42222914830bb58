/*
 * Tests the boost screen with the game running as a cached process. Building BoostActvity should
 * stop the game and save a first-type boost record. If the last boost is under fifteen minutes
 * old, the processing page shows instead and nothing is stopped.
 */
package com.jalvavo.newcleaner.boost;

import static com.jalvavo.newcleaner.virusengine.AntivirusTestSupport.runUntil;
import static com.jalvavo.newcleaner.boost.BoostTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;

import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.UI.activity.BoostActvity;
import com.jalvavo.newcleaner.UI.antivirus.CommonProcessingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BoostJobTest {

    @Test
    public void boostStopsTheBackgroundAppAndSavesTheRecord() {
        setRunning(game());
        Robolectric.buildActivity(BoostActvity.class).setup();
        // Ends once the shadow ActivityManager recorded killBackgroundProcesses for the game and a
        // first-type record is active.
        runUntil(() -> GAME.equals(activityManager().getBackgroundPackage()) && BoostHistory.isFirstBoostActive());
    }

    @Test
    public void aBoostWithinFifteenMinutesShowsTheProcessingPageInstead() {
        setRunning(game());
        // 14 minutes falls inside the fifteen-minute window.
        boostedMinutesAgo(BoostHistory.TYPE_FIRST_FLAG, 14);
        BoostActvity recent = Robolectric.buildActivity(BoostActvity.class).create().start().get();
        // Runs the fragment transactions committed during create, so the lookup sees the page.
        recent.getSupportFragmentManager().executePendingTransactions();
        Fragment page = recent.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(page instanceof CommonProcessingFragment);
        // Five seconds of looper time pass without the game being stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(activityManager().getBackgroundPackage());

        // At 16 minutes the window has closed, so a new activity boosts again.
        boostedMinutesAgo(BoostHistory.TYPE_FIRST_FLAG, 16);
        Robolectric.buildActivity(BoostActvity.class).setup();
        runUntil(() -> GAME.equals(activityManager().getBackgroundPackage()));
    }
}
