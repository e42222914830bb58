/*
 * Covers both paths through the splash screen. On first run the start button stays disabled until
 * the consent box is ticked. Starting then stores the first-use time under more_use_day, finishes
 * the splash and opens the main screen, whose three tabs and navigation are checked. When
 * more_use_day is already set, the splash shows its other bottom layout and counts down, then
 * opens at most one guide before main; last_guide_time in the clean preferences controls which
 * comes next. A last test pauses and resumes the splash mid-countdown while native ads fill and
 * expects the splash ad screen.
 */
package com.jalvavo.newcleaner.UI.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.UI.antivirus.HomeFragment;
import com.jalvavo.newcleaner.UI.antivirus.MoreFragment;
import com.jalvavo.newcleaner.UI.antivirus.ToolsFragment;
import com.jalvavo.newcleaner.notifyclean.modle.CleanPreferences;
import com.jalvavo.newcleaner.util.PreferenceHelper;
import com.mopub.nativeads.MoPubNative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void firstRunConsentOpensMainWithItsTabs() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View start = splash.findViewById(R.id.splash_botton);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_frist_entry_bottom_layout).getVisibility());
        assertFalse(start.isEnabled());

        splash.findViewById(R.id.checkbox_parent).performClick();
        assertTrue(start.isEnabled());
        start.performClick();

        // more_use_day is read with a default of -1 here, so a positive value proves the start
        // click stored a time.
        assertTrue((Long) PreferenceHelper.get("more_use_day", -1L) > 0);
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Idles so the fragments the pager attaches are in the fragment manager before they are
        // listed.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = main.findViewById(R.id.tabContainer);
        BottomNavigationView nav = main.findViewById(R.id.navigation);
        assertEquals(3, nav.getMenu().size());
        List<Class<?>> tabs = new ArrayList<>();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            tabs.add(fragment.getClass());
        }
        assertTrue(tabs.contains(HomeFragment.class));
        assertTrue(tabs.contains(ToolsFragment.class));
        assertTrue(tabs.contains(MoreFragment.class));

        // Selecting the third navigation item must move the pager to index 2.
        nav.setSelectedItemId(R.id.navigation_notifications);
        assertEquals(2, pager.getCurrentItem());
    }

    /**
     * Builds a new splash on each call and checks it shows the later-run layout. It then idles
     * seven seconds of looper time for the countdown and returns the class the splash moved on to.
     */
    private String countDown() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_second_entry_bottom_layout).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void laterRunsCountDownToOneGuideADayInOrderThenMain() {
        PreferenceHelper.put("more_use_day", System.currentTimeMillis());
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences(CleanPreferences.PREFS_NAME, 0);
        // Per these asserts, the first run opens the auto boost guide and the second, with a guide
        // already shown, goes to main. Resetting last_guide_time to 0 makes the third run open the
        // smart lock guide.
        assertEquals(AutomaticallyBoostGuideActivity.class.getName(), countDown());
        assertEquals(MainActivity.class.getName(), countDown());
        prefs.edit().putLong("last_guide_time", 0L).commit();
        assertEquals(SmartLockGuideActivity.class.getName(), countDown());
    }

    @Test
    public void aSplashLeftAndResumedDuringTheCountdownStillShowsItsAd() throws Exception {
        PreferenceHelper.put("more_use_day", System.currentTimeMillis());
        // Native loads fill during this test. The finally block turns filling off again so that
        // later tests see no ad.
        MoPubNative.setFill("Splash ad", "Cleaner");
        try {
            ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
            controller.pause().resume();
            // Polls up to 80 times, sleeping 20 ms of real time and advancing 100 ms of looper
            // time. The sleep gives work on other threads time to post back to the main thread.
            for (int i = 0; i < 80 && !controller.get().isFinishing(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            assertTrue(controller.get().isFinishing());
            assertEquals(SplashAdActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        } finally {
            MoPubNative.setFill(null, null);
        }
    }
}
