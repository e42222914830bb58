/*
 * Robolectric tests of the app lock screens, covering first launch, setup, unlocking, locking
 * apps, the Wi-Fi lock and the lock's menus. Each test first resets the app lock singletons, then
 * seeds the code and unlock type through PasswordManager and LockPreferences. It drives screens by
 * Intent and keyboard presses, then checks the next started activity or the stored state.
 * Background loading is awaited by idling the main looper in short, bounded loops.
 */
package com.jalvavo.newcleaner.applock;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.applock.common.PasswordManager;
import com.jalvavo.newcleaner.applock.common.analytics.AnalyticsSource;
import com.jalvavo.newcleaner.applock.library.lock.receiver.WIfiStateReceiver;
import com.jalvavo.newcleaner.applock.library.function.db.AppLockDatabase;
import com.jalvavo.newcleaner.applock.library.function.db.model.ResourceAppItem;
import com.jalvavo.newcleaner.applock.library.window.LockPreferences;
import com.jalvavo.newcleaner.applock.module.launch.adapter.AppLockListAdapter;
import com.jalvavo.newcleaner.applock.module.launch.activity.AppListActivity;
import com.jalvavo.newcleaner.applock.module.launch.activity.LaunchActivity;
import com.jalvavo.newcleaner.applock.module.launch.activity.PermissionRequestActivity;
import com.jalvavo.newcleaner.applock.module.launch.activity.RecommendGuideActivity;
import com.jalvavo.newcleaner.applock.module.launch.activity.SplashSetProtectInfoActivity;
import com.jalvavo.newcleaner.applock.module.launch.view.NumberLockView;
import com.jalvavo.newcleaner.applock.module.lock.locker.activity.PatternUnlockActivity;
import com.jalvavo.newcleaner.applock.module.lock.locker.activity.PinUnlockActivity;
import com.jalvavo.newcleaner.applock.module.lock.locker.view.numberPwd.NumberKeyboard;
import com.jalvavo.newcleaner.applock.module.setting.activity.ForgetPassWordActivity;
import com.jalvavo.newcleaner.applock.module.setting.activity.SettingsActivity;
import com.jalvavo.newcleaner.applock.module.theme.store.ThemeStoreActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app lock's own screens: open, first-time setup, in-app unlock with the Wi-Fi lock, self lock. */
@RunWith(RobolectricTestRunner.class)
public class AppLockScreensTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // PasswordManager and LockPreferences are singletons; resetting them keeps one test's code
        // or settings from reaching the next test.
        AppLockTestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
    }

    private Intent nextStarted() {
        // Runs posted work first, so starts queued through a Handler are seen.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private static void type(NumberKeyboard keyboard, String digits) {
        // Maps each digit character to its key; for example, "1234" presses keys 1, 2, 3 and 4 in
        // order.
        for (char c : digits.toCharArray()) keyboard.press(c - '0');
    }

    @Test
    public void openingWithoutACodeGoesToTheGuide() {
        // With no code stored, the main entry is expected to open LaunchActivity.
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        AppLockHelper.startLockActivity(main, AnalyticsSource.MAIN);
        Intent launch = shadowOf(main).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), launch.getComponent().getClassName());
        // Only create is run; LaunchActivity must start RecommendGuideActivity from there, without
        // the screen ever being resumed.
        Robolectric.buildActivity(LaunchActivity.class, launch).create();
        assertEquals(RecommendGuideActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void pinEnteredTwiceIsStoredWithThePinTypeAndLeadsToPermissions() {
        Activity setup = Robolectric.buildActivity(SplashSetProtectInfoActivity.class).setup().get();
        ((ViewPager) setup.findViewById(R.id.splash_set_password_viewpager)).setCurrentItem(1);
        // Page 1 of the setup pager holds the PIN keyboard. Idling lets the page switch settle
        // before the keyboard is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        NumberKeyboard keyboard = (NumberKeyboard) setup.findViewById(R.id.number_keyboard);
        type(keyboard, "1234");
        // The one-second pause between the two entries gives the screen time to move from entry to
        // confirmation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        type(keyboard, "1234");
        shadowOf(Looper.getMainLooper()).idle();

        // A wrong code is checked as well, so the stored PIN must be exactly the one typed.
        assertTrue(PasswordManager.getInstance(app).checkPinPwd("1234"));
        assertFalse(PasswordManager.getInstance(app).checkPinPwd("4321"));
        assertTrue(LockPreferences.getInstance(app).isPinUnlock());
        // After confirmation, three things must all be in place: the code, the PIN unlock type and
        // the start of PermissionRequestActivity.
        assertEquals(PermissionRequestActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void rightPinOnTheStartScreenOpensTheAppList() {
        PasswordManager.getInstance(app).setPinPwd("1234");
        LockPreferences.getInstance(app).setUnlockType(LockPreferences.UNLOCK_TYPE_PIN);
        // Granting overlay and usage access keeps the start screen from sending the user to the
        // permission screen instead of the app list.
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        shadowOf((android.app.AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(android.app.AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), app.getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The unlock area's first child is the PIN view, and its keyboard takes the code.
        type(((NumberLockView) ((ViewGroup) launch.findViewById(R.id.unlock_part)).getChildAt(0)).getKeyboard(), "1234");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(AppListActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void appListLocksAnAppAndTheWifiRow() throws Exception {
        PasswordManager.getInstance(app).setPinPwd("1234");
        android.content.pm.ResolveInfo chat = new android.content.pm.ResolveInfo();
        chat.activityInfo = new android.content.pm.ActivityInfo();
        chat.activityInfo.packageName = "com.example.chat";
        chat.activityInfo.name = "com.example.chat.Main";
        chat.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        chat.activityInfo.applicationInfo.packageName = "com.example.chat";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), chat);
        Activity list = Robolectric.buildActivity(AppListActivity.class).setup().get();
        android.support.v7.widget.RecyclerView rows = (android.support.v7.widget.RecyclerView) list.findViewById(R.id.applist);
        // The list loads off the main thread. Polling for at most 200 rounds of 10 ms, about two
        // seconds, waits for its adapter.
        for (int i = 0; i < 200 && rows.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        AppLockListAdapter adapter = (AppLockListAdapter) rows.getAdapter();
        int chatRow = -1;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if ("com.example.chat".equals(adapter.getApps().get(i).getPackageName())) chatRow = i;
        }
        ((AppLockListAdapter.OnItemClickListener) list).onItemClick(null, chatRow);
        // The first click locks the app and turns on the lock check, and a second click on the
        // same row unlocks it. A new AppLockDatabase instance reads back what the list stored.
        assertTrue(new AppLockDatabase(app).getLockedPackages().contains("com.example.chat"));
        assertTrue(LockPreferences.getInstance(app).isCheckOpen());
        ((AppLockListAdapter.OnItemClickListener) list).onItemClick(null, chatRow);
        assertFalse(new AppLockDatabase(app).getLockedPackages().contains("com.example.chat"));

        int wifiRow = -1;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // The Wi-Fi row is the ResourceAppItem of type 1. Clicking it twice sets and then
            // clears the Wi-Fi lock.
            if (adapter.getApps().get(i) instanceof ResourceAppItem && ((ResourceAppItem) adapter.getApps().get(i)).getType() == 1) wifiRow = i;
        }
        ((AppLockListAdapter.OnItemClickListener) list).onItemClick(null, wifiRow);
        assertTrue(LockPreferences.getInstance(app).isWifiLock());
        ((AppLockListAdapter.OnItemClickListener) list).onItemClick(null, wifiRow);
        assertFalse(LockPreferences.getInstance(app).isWifiLock());
    }

    @Test
    public void wifiLockSwitchesTheRadioOffAndBackOnAfterTheRightPin() {
        PasswordManager.getInstance(app).setPinPwd("1234");
        LockPreferences.getInstance(app).setUnlockType(LockPreferences.UNLOCK_TYPE_PIN);
        LockPreferences.getInstance(app).setWifiLock(true);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);

        new WIfiStateReceiver().onReceive(app, new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        // Calling onReceive directly is not a sticky delivery, so the enabled state counts as a
        // switch-on. The test expects it to open the PIN screen.
        Intent lock = nextStarted();
        assertEquals(PinUnlockActivity.class.getName(), lock.getComponent().getClassName());

        ActivityController<PinUnlockActivity> controller = Robolectric.buildActivity(PinUnlockActivity.class, lock).setup();
        // The unlock screen has already switched Wi-Fi off once it is set up. The right PIN plus a
        // second of delay must turn Wi-Fi back on and close the screen.
        assertFalse(wifi.isWifiEnabled());
        type((NumberKeyboard) controller.get().findViewById(R.id.number_keyboard), "1234");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(wifi.isWifiEnabled());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void wifiAlreadyOnWhenTheLockStartsListeningAsksForNoCode() {
        PasswordManager.getInstance(app).setPinPwd("1234");
        LockPreferences.getInstance(app).setWifiLock(true);
        // The sticky enabled state is in place before registering, so it arrives as the initial
        // sticky broadcast. The receiver ignores it, and no screen starts.
        app.sendStickyBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        new WIfiStateReceiver().register(app);
        assertNull(nextStarted());
    }

    @Test
    public void appLockScreensAskForTheCodeWhenTheAppComesBack() {
        PasswordManager.getInstance(app).setPatternPwd("0125");
        LockPreferences.getInstance(app).setUnlockType(LockPreferences.UNLOCK_TYPE_PATTERN);
        // These lifecycle callbacks decide when to ask for the code. Both screens are stopped, the
        // started list is cleared, and then the list comes back.
        app.registerActivityLifecycleCallbacks(AppLockHelper.createLifecycleCallbacks());
        ActivityController<LaunchActivity> launch = Robolectric.buildActivity(LaunchActivity.class).create().start();
        ActivityController<AppListActivity> list = Robolectric.buildActivity(AppListActivity.class).create().start().resume();
        launch.stop();
        list.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearNextStartedActivities();
        list.restart();
        Intent lock = shadowOf(app).getNextStartedActivity();
        // The lock screen is looked for after restart and, if it has not appeared yet, after
        // start, so the test passes whichever hook starts it.
        if (lock == null) {
            list.start();
            lock = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(PatternUnlockActivity.class.getName(), lock.getComponent().getClassName());
    }

    private void launcherApp(String pkg) {
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        info.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
    }

    @Test
    public void theGuidesPicksStayLockedAfterProtect() throws Exception {
        // Three launcher apps are registered. The guide preselects the first two, and the database
        // already holds those as locked before any tap.
        for (String pkg : new String[]{"com.whatsapp", "com.google.android.gm", "com.example.bank"}) launcherApp(pkg);
        RecommendGuideActivity guide = Robolectric.buildActivity(RecommendGuideActivity.class).setup().get();
        android.support.v7.widget.RecyclerView rows = guide.findViewById(R.id.recommend_app_list);
        for (int i = 0; i < 200 && rows.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        AppLockDatabase database = new AppLockDatabase(app);
        assertEquals(new HashSet<>(Arrays.asList("com.whatsapp", "com.google.android.gm")), new HashSet<>(database.getLockedPackages()));
        java.util.List<com.jalvavo.newcleaner.applock.library.function.db.model.AppInfo> apps =
                ((com.jalvavo.newcleaner.applock.module.launch.adapter.RecommendAdapter) rows.getAdapter()).getApps();
        // Going from the end, every row except the first package is clicked, which unlocks the
        // second and locks the third. The accept button then saves, awaited over 50 rounds of 10
        // ms.
        for (int i = apps.size() - 1; i >= 0; i--) {
            if (!apps.get(i).getPackageName().equals("com.whatsapp")) guide.onItemClick(null, i);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        guide.findViewById(R.id.accept_btn).performClick();
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The comparison is between sets, so order does not matter. The unticked preselection must
        // be gone and the new pick must be present.
        assertEquals(new HashSet<>(Arrays.asList("com.whatsapp", "com.example.bank")), new HashSet<>(database.getLockedPackages()));
    }

    @Test
    public void theAppLockMenusOpenTheThemeStoreTheSettingsAndTheResetEmail() {
        PasswordManager.getInstance(app).setPinPwd("1234");
        LockPreferences.getInstance(app).setUnlockType(LockPreferences.UNLOCK_TYPE_PIN);
        LockPreferences.getInstance(app).setPasswordRecoveryAnswer("blue");
        Activity list = Robolectric.buildActivity(AppListActivity.class).setup().get();
        // Clearing started activities before the menu clicks makes nextStarted return the screen
        // that each click opened.
        shadowOf(app).clearNextStartedActivities();
        shadowOf(list).clickMenuItem(R.id.action_theme_store);
        assertEquals(ThemeStoreActivity.class.getName(), nextStarted().getComponent().getClassName());
        shadowOf(list).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());

        // A LaunchActivity set up after a code exists offers the reset item in its own menu.
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        shadowOf(app).clearNextStartedActivities();
        shadowOf(launch).clickMenuItem(R.id.action_reset_email);
        assertEquals(ForgetPassWordActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
