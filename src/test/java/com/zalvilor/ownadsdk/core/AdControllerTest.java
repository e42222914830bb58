/*
 * Tests the own ad SDK's AdController against a local server that serves ads and collects log
 * events. The server starts once for the class in the static initializer. Its URL goes into system
 * properties before any test runs, so the SDK never reaches a real server, and stopServer shuts it
 * down after the last test. Each load blocks binding to the advertising id service, clears the
 * shared results and runs the main looper until the listener delivers an ad list or an
 * AdLodeError.
 */
package com.zalvilor.ownadsdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.jalvavo.newcleaner.R;
import com.zalvilor.ownadsdk.AdLodeError;
import com.zalvilor.ownadsdk.AdvertInfo;
import com.zalvilor.ownadsdk.HkAdListener;
import com.zalvilor.ownadsdk.HkOwnNativeAd;
import com.zalvilor.ownadsdk.nativeview.NativeAdView;
import com.zalvilor.ownadsdk.utils.CacheUtil;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.OwnAdServer;

/**
 * The app's own ad SDK against the local stand-in of its ad and log servers.
 */
@RunWith(RobolectricTestRunner.class)
public class AdControllerTest {
    /**
     * Shared by every test in the class; setFill decides what the following requests get back.
     */
    private static final OwnAdServer server;

    static {
        try {
            server = new OwnAdServer();
        } catch (Exception e) {
            // A static initializer cannot throw checked exceptions, so a failed start is rethrown
            // unchecked and the class fails to initialise.
            throw new RuntimeException(e);
        }
        System.setProperty("ownadsdk.ad_server", server.baseUrl());
        System.setProperty("ownadsdk.log_server", server.baseUrl());
    }

    /**
     * Holds either the ad list or the AdLodeError from a load. Tests clear it before loading and
     * read the first element.
     */
    private final List<Object> results = new ArrayList<>();
    private final HkAdListener listener = new HkAdListener() {
        @Override
        public void loaded(List<HkOwnNativeAd> ads) {
            // Delivery must happen on the main thread. If this fails, nothing is added, and
            // waitFor's final assertion fails instead.
            assertTrue(Looper.myLooper() == Looper.getMainLooper());
            results.add(ads);
        }

        @Override
        public void failed(AdLodeError error) {
            results.add(error);
        }
    };

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    /**
     * Up to 500 rounds of idling the main looper and sleeping 10 ms, about five seconds of real
     * time, then asserts the condition once more.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    private Object load(String space) throws Exception {
        // as on a device without Play services, whose advertising id service cannot be bound
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        results.clear();
        // A new controller for every load, so no state carries over between loads through the
        // controller itself.
        new AdController("unit").loadAd(RuntimeEnvironment.getApplication(), new AdvertInfo(space, 1, "1"), listener);
        waitFor(() -> !results.isEmpty());
        return results.get(0);
    }

    @Test
    public void aLoadWithoutAdInfoLeavesTheControllerFreeForTheNextLoad() throws Exception {
        // The first load passes no AdvertInfo and its outcome is not checked. The same controller
        // must still run a second load to the server and report NOT_AD for the empty fill.
        server.setFill(null, false);
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        AdController controller = new AdController("unit");
        results.clear();
        controller.loadAd(RuntimeEnvironment.getApplication(), null, listener);
        waitFor(() -> !results.isEmpty());
        results.clear();
        controller.loadAd(RuntimeEnvironment.getApplication(), new AdvertInfo("11", 1, "1"), listener);
        waitFor(() -> !results.isEmpty());
        assertEquals(AdLodeError.NOT_AD, results.get(0));
    }

    @Test
    public void noFillFailsWithNotAd() throws Exception {
        server.setFill(null, false);
        assertEquals(AdLodeError.NOT_AD, load("11"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void cachedReplyIsDeliveredFirstAndAdViewReportsShowAndClick() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server.setFill("Cached ad", true);
        List<HkOwnNativeAd> ads = (List<HkOwnNativeAd>) load("12");
        assertEquals("Cached ad", ads.get(0).getAdTitle());
        // Caching can finish after the ads are delivered, so the test waits until CacheUtil holds
        // a string for space 12.
        waitFor(() -> CacheUtil.get(context).getAsString("12") != null);

        // The server now has no fill, so getting the same title back proves the cached reply is
        // delivered.
        server.setFill(null, false);
        ads = (List<HkOwnNativeAd>) load("12");
        assertEquals("Cached ad", ads.get(0).getAdTitle());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HkOwnNativeAd ad = ads.get(0);
        // Built from the cached ad, its base data and a result layout. The title and description
        // ids are set before the view is attached.
        NativeAdView adView = new NativeAdView(ad, activity, R.layout.result_native_static_ad_layout1, ad.getBaseData());
        adView.setTitleID(R.id.native_ad_title).setDescriptionViewID(R.id.native_ad_text);
        activity.setContentView(adView.getView());
        // Attaching the view to a running activity must log AD_SHOW. A click must log AD_CLICK and
        // start an activity.
        waitFor(() -> server.events().contains("AD_SHOW"));
        View view = adView.getView();
        view.performClick();
        waitFor(() -> server.events().contains("AD_CLICK"));
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }
}
