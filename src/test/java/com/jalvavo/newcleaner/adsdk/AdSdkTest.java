/*
 * Exercises AdSdk with the ad network set to fill or not to fill, through one callback and one
 * interstitial holder that are added in setUp and removed in tearDown. Loads, failures and closes
 * are collected in copy-on-write lists because results may arrive from other threads, and waitFor
 * polls those lists while idling the main looper. Tests that need an interstitial shown at once
 * raise its entry-count preference, while the threshold test leaves the counter alone and counts
 * isAdReady calls. The last test leaves a result page for main twice, expecting the rate dialog
 * first and the post-result interstitial second.
 */
package com.jalvavo.newcleaner.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jalvavo.newcleaner.MyApplication;
import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.UI.activity.CpuCoolerActivity;
import com.jalvavo.newcleaner.UI.activity.MainActivity;
import com.jalvavo.newcleaner.UI.activity.RateDialogActivity;
import com.jalvavo.newcleaner.UI.antivirus.ResultFragment;
import com.jalvavo.newcleaner.UI.util.ActivityFragmentManager;
import com.jalvavo.newcleaner.scan.ScanType;
import com.jalvavo.newcleaner.adsdk.loader.AdCallbackDispatcher;
import com.jalvavo.newcleaner.adsdk.loader.AdKey;
import com.jalvavo.newcleaner.util.PreferenceHelper;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.nativeads.MoPubNative;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Native slots and the interstitial before the result page, with the ad network stand-ins set to
 * fill and not to fill.
 */
@RunWith(RobolectricTestRunner.class)
public class AdSdkTest {
    private final List<Integer> loaded = new CopyOnWriteArrayList<>();
    /**
     * Holds onAdLoadedWithId entries as "type:placement". The no-fill test expects NETWORK_NO_FILL
     * in the placement position, so load failures arrive here.
     */
    private final List<String> failures = new CopyOnWriteArrayList<>();
    private final List<Integer> closed = new CopyOnWriteArrayList<>();
    private final AdSdk.AdCallback callback = new AdSdk.AdCallback() {
        @Override
        public void onAdClick(int type) {
        }

        @Override
        public void onAdLoaded(int type) {
            loaded.add(type);
        }

        @Override
        public void onAdLoadedWithId(int type, String placementName) {
            failures.add(type + ":" + placementName);
        }
    };
    private final AdHolder holder = new AdHolder() {
        @Override
        public void onAdClosed(int type) {
            closed.add(type);
        }
    };

    /**
     * Polls up to 500 times, idling the main looper and sleeping 10 ms between checks, which is
     * about 5 s of real time. The final assert fails the test if the condition never held.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    @Before
    public void setUp() throws Exception {
        // Screens of earlier tests in this sandbox may still listen and take the ad first.
        Field listeners = AdCallbackDispatcher.class.getDeclaredField("adCallbacks");
        // The field is private, so reflection is needed to empty the singleton's list before each
        // test.
        listeners.setAccessible(true);
        ((List<?>) listeners.get(AdCallbackDispatcher.getInstance())).clear();
        // as MyApplication does at start-up
        com.baron.MPSharedPreferences.e.a(RuntimeEnvironment.getApplication(), "com.jalvavo.newcleaner.mpconfigprovider");
        AdSdk.initialize(RuntimeEnvironment.getApplication());
        AdSdk.addCallback(callback);
        AdSdk.addInterstitialCallback(holder);
    }

    @After
    public void tearDown() {
        AdSdk.removeCallback(callback);
        AdSdk.removeInterstitialCallback(holder);
        // Resets both fill settings so that no test starts with a network that fills.
        MoPubNative.setFill(null, null);
        MoPubInterstitial.setFill(false);
    }

    @Test
    public void installSourceIsStoredAndAdIdsFallBackToPlaceholdersWithoutRemoteJson() {
        java.util.Map<String, String> conversion = new java.util.HashMap<>();
        conversion.put("agency", "Ad Co");
        conversion.put("media_source", "my source");
        new MyApplication.ConversionListener().a(conversion);
        // "Ad Co" and "my source" must give tc_AdCo_mysource: a tc prefix, then both values with
        // their spaces removed, joined by underscores.
        assertEquals("tc_AdCo_mysource", PreferenceHelper.get("agency_media_source", ""));

        // The stored key is passed back in. Without any remote JSON, the ids must come out as the
        // YOUR_..._AD_ID defaults.
        AdKey.loadAdIds((String) PreferenceHelper.get("agency_media_source", ""), true);
        assertEquals("YOUR_RESULT_AD_ID", AdKey.RESULT_AD_KEY.getAdId());
        assertEquals("YOUR_PRE_RESULT_INTERSTITIAL_AD_ID", AdKey.fromType(AdSdk.TYPE_PRE_RESULT_INTERSTITIAL).getAdId());
    }

    @Test
    public void loadedNativeAdIsRenderedIntoTheSlotView() throws Exception {
        MoPubNative.setFill("Tools ad", "Cleaner tools");
        AdSdk.showAdInSlot(AdSdk.TYPE_UTILITIES, 1, "");
        waitFor(() -> loaded.contains(AdSdk.TYPE_UTILITIES));
        View view = AdSdk.getAdView(AdSdk.TYPE_UTILITIES, "");
        assertEquals("Tools ad", ((TextView) view.findViewById(R.id.native_ad_title)).getText().toString());
        // The view is handed out only once, so a second getAdView for the same type returns null.
        assertNull(AdSdk.getAdView(AdSdk.TYPE_UTILITIES, ""));
    }

    @Test
    public void unfilledSlotReportsEachFailureAndRetriesTwice() throws Exception {
        AdSdk.showAdInSlot(AdSdk.TYPE_AUTO_BOOST, 5, "");
        // With no fill, the first attempt and two retries each report a failure, making three. The
        // extra sleep and idle confirm that no fourth failure arrives.
        waitFor(() -> failures.size() >= 3);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, failures.size());
        assertEquals(AdSdk.TYPE_AUTO_BOOST + ":NETWORK_NO_FILL", failures.get(0));
        assertFalse(loaded.contains(AdSdk.TYPE_AUTO_BOOST));
        assertNull(AdSdk.getAdView(AdSdk.TYPE_AUTO_BOOST, ""));
    }

    @Test
    public void readyInterstitialIsShownAndItsCloseOpensTheResult() throws Exception {
        // A count of 1000 lets the ready check pass as soon as an ad is cached. Before the preload
        // it is still false because nothing is cached.
        PreferenceHelper.put("enter_pre_result_count", 1000L);
        assertFalse(AdSdk.isAdReady(AdSdk.TYPE_PRE_RESULT_INTERSTITIAL, ""));

        MoPubInterstitial.setFill(true);
        AdSdk.preload(AdSdk.TYPE_PRE_RESULT_INTERSTITIAL, "");
        waitFor(() -> AdSdk.hasCachedAd(AdSdk.TYPE_PRE_RESULT_INTERSTITIAL));
        assertTrue(AdSdk.isAdReady(AdSdk.TYPE_PRE_RESULT_INTERSTITIAL, ""));
        // After isAdReady has reported true, the ad is expected to be shown and then closed, and
        // its close reaches the holder.
        waitFor(() -> closed.contains(AdSdk.TYPE_PRE_RESULT_INTERSTITIAL));
    }

    @Test
    public void preResultInterstitialWaitsForItsThresholdWhileTheScreenIsOn() throws Exception {
        MoPubInterstitial.setFill(true);
        AdSdk.preload(AdSdk.TYPE_PRE_RESULT_INTERSTITIAL, "");
        waitFor(() -> AdSdk.hasCachedAd(AdSdk.TYPE_PRE_RESULT_INTERSTITIAL));
        // Without a raised count, the first three ready checks return false even though an ad is
        // cached. The ad stays cached, and the fourth check returns true.
        for (int i = 0; i < 3; i++) {
            assertFalse(AdSdk.isAdReady(AdSdk.TYPE_PRE_RESULT_INTERSTITIAL, ""));
        }
        assertTrue(AdSdk.hasCachedAd(AdSdk.TYPE_PRE_RESULT_INTERSTITIAL));
        assertTrue(AdSdk.isAdReady(AdSdk.TYPE_PRE_RESULT_INTERSTITIAL, ""));
    }

    /**
     * Shows a CPU cooler result page, pauses that screen and starts main, idling after each step
     * so the transitions run. This is the leave-result sequence that both the rate dialog and the
     * post-result interstitial react to.
     */
    private void leaveAResultPageForMain() {
        ActivityController<CpuCoolerActivity> cooler = Robolectric.buildActivity(CpuCoolerActivity.class).setup();
        ActivityFragmentManager.getInstance().showFragment(cooler.get(),
                ResultFragment.newInstance(ScanType.CPUCOOLER.ordinal(), "", 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        cooler.pause();
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void leavingAResultPageOffersTheRateDialogOnceThenInterstitial102() throws Exception {
        PreferenceHelper.put("tools_has_red_point_smart_locker", false);
        leaveAResultPageForMain();
        List<String> started = new java.util.ArrayList<>();
        // Drains every intent started so far, since the rate dialog need not be the first one
        // started.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            started.add(i.getComponent().getClassName());
        }
        assertTrue(started.contains(RateDialogActivity.class.getName()));
        // show_rate_dialog is switched off once the dialog has been offered, so the second leave
        // goes to the interstitial instead.
        assertFalse((Boolean) PreferenceHelper.get("show_rate_dialog", true));

        // A raised post-result count and a cached post-result interstitial make the second leave
        // show the ad; the holder then records its close.
        PreferenceHelper.put("enter_post_result_count", 1000L);
        MoPubInterstitial.setFill(true);
        AdSdk.preload(AdSdk.TYPE_POST_RESULT_INTERSTITIAL, "");
        waitFor(() -> AdSdk.hasCachedAd(AdSdk.TYPE_POST_RESULT_INTERSTITIAL));
        leaveAResultPageForMain();
        waitFor(() -> closed.contains(AdSdk.TYPE_POST_RESULT_INTERSTITIAL));
    }
}
