/*
 * Exercises the smart lock screen under Robolectric. It covers the screen receiver's gating on the
 * smart_lock_enable preference, the lock activity's wifi toggle, swipe dismissal and boost button,
 * its weather panel and its clock. Before each test a local weather server starts on a free port,
 * and its address is stored under the preference WeatherApi reads, so weather requests stay inside
 * the test. Weather arrives from background work, so the weather tests poll the TextViews with
 * waitForText while running the main looper.
 */
package com.jalvavo.newcleaner.smartLock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.UI.activity.MainActivity;
import com.jalvavo.newcleaner.applock.library.lock.receiver.ScreenRecevier;
import com.jalvavo.newcleaner.smartLock.ui.LockScreenProtectActivity;
import com.jalvavo.newcleaner.smartLock.weather.WeatherApi;
import com.jalvavo.newcleaner.smartLock.weather.WeatherCache;
import com.jalvavo.newcleaner.smartLock.weather.bean.SearchCityEntity;
import com.jalvavo.newcleaner.util.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.weather.WeatherServer;

/** Issue 9: the smart lock screen, its toggles and its weather. */
@RunWith(RobolectricTestRunner.class)
public class SmartLockTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Recreated in setUp for every test and stopped in tearDown.
     */
    private WeatherServer server;

    @Before
    public void setUp() throws Exception {
        server = WeatherServer.withBundledData();
        // start(0) lets the server pick a free port; its return value is what the weather client
        // reads as its server URL.
        PreferenceHelper.put(WeatherApi.SERVER_URL_KEY, server.start(0));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls one TextView until its text contains until, or until 50 rounds have passed. Each round
     * is a 100 ms real sleep plus 600 ms of main-looper time. It returns whatever text is there at
     * the end, so a timeout shows up as the caller's assertEquals failure rather than an exception
     * here.
     */
    private static String waitForText(LockScreenProtectActivity screen, int id, String until) throws InterruptedException {
        TextView view = screen.findViewById(id);
        for (int i = 0; i < 50 && !view.getText().toString().contains(until); i++) {
            // The real sleep gives the request's background thread time to answer; idling the
            // looper alone only advances the fake clock.
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        return view.getText().toString();
    }

    @Test
    public void screenEventsOpenTheLockScreenOnlyWhileEnabled() {
        // With the feature off, even a screen-on event starts nothing. With it on, a screen-off
        // event alone opens the lock activity.
        PreferenceHelper.put("smart_lock_enable", false);
        new ScreenRecevier().onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        assertNull(shadowOf(app).getNextStartedActivity());
        PreferenceHelper.put("smart_lock_enable", true);
        new ScreenRecevier().onReceive(app, new Intent(Intent.ACTION_SCREEN_OFF));
        assertEquals(LockScreenProtectActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lockScreenButtonsAndTogglesWork() {
        LockScreenProtectActivity screen = Robolectric.buildActivity(LockScreenProtectActivity.class).setup().get();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // The toggle is checked against the starting state, so the assertion holds whichever way
        // the shadow wifi begins.
        boolean wifiOn = wifi.isWifiEnabled();
        screen.findViewById(R.id.screenlock_wifi_layout).performClick();
        assertEquals(!wifiOn, wifi.isWifiEnabled());

        LockScreenProtectActivity swiped = Robolectric.buildActivity(LockScreenProtectActivity.class).setup().get();
        // The first child of the content root is taken as the swipe container, and the touch
        // events are sent to it directly rather than through the window.
        android.view.View pager = ((android.view.ViewGroup) swiped.findViewById(android.R.id.content)).getChildAt(0);
        long t = android.os.SystemClock.uptimeMillis();
        // A rightward drag from x 20 to x 300 over 450 ms, with 4 px of vertical drift; the
        // activity must be finishing afterwards.
        pager.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 20, 100, 0));
        pager.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, 60, 102, 0));
        pager.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 400, android.view.MotionEvent.ACTION_MOVE, 300, 104, 0));
        pager.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 450, android.view.MotionEvent.ACTION_UP, 300, 104, 0));
        assertTrue(swiped.isFinishing());

        // Clicked on the first screen, which is still running. It must open MainActivity with
        // smartlock_args set to smartlock_booster and finish the lock screen.
        screen.findViewById(R.id.lock_boost).performClick();
        Intent main = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("smartlock_booster", main.getStringExtra("smartlock_args"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void weatherOfTheDevicesCityIsFetchedShownAndSaved() throws Exception {
        // Coarse location permission, an enabled network provider and a current fix for Paris let
        // the activity find the device's city with no real hardware.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location paris = new Location(LocationManager.NETWORK_PROVIDER);
        paris.setLatitude(48.85);
        paris.setLongitude(2.35);
        paris.setTime(System.currentTimeMillis());
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locations).simulateLocation(paris);

        LockScreenProtectActivity screen = Robolectric.buildActivity(LockScreenProtectActivity.class).setup().get();
        // Expected values come from the server's bundled data: 61°F, because the Celsius
        // preference is unset in this test, and city key 1002. The screen saves that key in
        // WeatherCache as the current city.
        assertEquals("61°F", waitForText(screen, R.id.screenlock_weather_temperture, "°"));
        assertEquals("Paris, France", waitForText(screen, R.id.screenlock_weather_location, "Paris"));
        assertEquals("Partly sunny", ((TextView) screen.findViewById(R.id.screenlock_weather_status)).getText().toString());
        assertEquals("1002", new WeatherCache(app).getString("share_key_current_weather_city_key"));
    }

    @Test
    public void cachedWeatherIsReusedForTwoHoursAndShownInTheChosenUnit() throws Exception {
        WeatherCache cache = new WeatherCache(app);
        // Seeds the cache as an earlier fetch would: a city list entry, the current city key, the
        // forecast under a key ending in the city key, and the fetch time under weather_time plus
        // the key.
        SearchCityEntity tokyo = new SearchCityEntity();
        tokyo.Key = "1004";
        tokyo.LocalizedName = "Tokyo";
        cache.put("share_key_weather_city_list", tokyo);
        cache.put("share_key_current_weather_city_key", "1004");
        cache.put("share_key_current_weather1004",
                new com.google.gson.Gson().fromJson("{\"WeatherIcon\":\"1\",\"Temperature\":{\"Imperial\":{\"Value\":\"50\"}}}",
                        com.jalvavo.newcleaner.smartLock.weather.bean.CurrentWeatherForecastsEntity.class));
        // One hour old, inside the two-hour reuse window, so the cached 50°F must be shown in
        // Celsius: (50 − 32) × 5 / 9 = 10, displayed as 10°C.
        cache.put("weather_time1004", System.currentTimeMillis() - 60 * 60 * 1000L);
        PreferenceHelper.put("temperture_unit_c", true);

        LockScreenProtectActivity fresh = Robolectric.buildActivity(LockScreenProtectActivity.class).setup().get();
        // A single fixed wait followed by one read, since the cached value is expected to be shown
        // without any server answer.
        Thread.sleep(700);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("10°C", ((TextView) fresh.findViewById(R.id.screenlock_weather_temperture)).getText().toString());

        // Three hours old is past the reuse window, so the screen fetches again and shows the
        // server's value for key 1004, 20°C.
        cache.put("weather_time1004", System.currentTimeMillis() - 3 * 60 * 60 * 1000L);
        LockScreenProtectActivity stale = Robolectric.buildActivity(LockScreenProtectActivity.class).setup().get();
        assertEquals("20°C", waitForText(stale, R.id.screenlock_weather_temperture, "20"));
        // Turns the Celsius preference back off so Fahrenheit is the unit again after this test.
        PreferenceHelper.put("temperture_unit_c", false);
    }

    @Test
    public void theClockKeepsTheTimeEachMinuteAndWhenTheScreenComesBack() {
        org.robolectric.android.controller.ActivityController<LockScreenProtectActivity> controller =
                Robolectric.buildActivity(LockScreenProtectActivity.class).setup();
        TextView clock = controller.get().findViewById(R.id.screenlock_time);
        // Planting a wrong time makes each assertion prove the clock was rewritten: first by the
        // minute-tick broadcast, then by the activity coming back to the foreground.
        clock.setText("12:12");
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        ShadowLooper.idleMainLooper();
        assertEquals(android.text.format.DateFormat.getTimeFormat(app).format(new java.util.Date()), clock.getText().toString());

        clock.setText("12:12");
        // Stop, restart, start and resume mirror the screen going off and on again. The clock must
        // already be refreshed when resume returns, with no looper idle in between.
        controller.pause().stop().restart().start().resume();
        assertEquals(android.text.format.DateFormat.getTimeFormat(app).format(new java.util.Date()), clock.getText().toString());
    }
}
