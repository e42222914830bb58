/*
 * Drives enforcement end to end: DaemonStarter starts PrivacyService, its MonitorImpl checks which
 * app is in front, and a locked app gets the overlay held by LockWindowManager's LockHelper, with
 * UnlockRegistry holding the current unlock window. setUp installs two apps, saves pattern 0125,
 * selects pattern unlock and puts only the chat app in the lock database. After start the
 * monitor's own polling is closed, so each test triggers polls through open, which brings a
 * package to the front and calls onStart. The tests then read isShowing to judge wrong and right
 * patterns, PIN and fingerprint, grace periods, screen off and on, and lock-list edits.
 */
package com.jalvavo.newcleaner.applock;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.applock.common.PasswordManager;
import com.jalvavo.newcleaner.applock.config.AppLockSettings;
import com.jalvavo.newcleaner.applock.daemon.DaemonStarter;
import com.jalvavo.newcleaner.applock.library.fingerprint.FingerprintActivity;
import com.jalvavo.newcleaner.applock.library.function.db.AppLockDatabase;
import com.jalvavo.newcleaner.applock.library.function.db.model.AppInfo;
import com.jalvavo.newcleaner.applock.library.lock.receiver.ScreenRecevier;
import com.jalvavo.newcleaner.applock.library.lock.service.PrivacyService;
import com.jalvavo.newcleaner.applock.library.lock.service.monitor.MonitorImpl;
import com.jalvavo.newcleaner.applock.library.unlock.control.LockWindowManager;
import com.jalvavo.newcleaner.applock.library.unlock.control.helper.LockHelper;
import com.jalvavo.newcleaner.applock.library.unlock.control.library.UnlockRegistry;
import com.jalvavo.newcleaner.applock.library.unlock.control.library.UnlockWindow2;
import com.jalvavo.newcleaner.applock.library.window.LockPreferences;
import com.jalvavo.newcleaner.applock.module.lock.locker.view.LockPatternView;
import com.jalvavo.newcleaner.applock.module.lock.locker.window.PatternUnlockWindow;
import com.jalvavo.newcleaner.applock.module.lock.locker.window.PinUnlockWindow;
import com.jalvavo.newcleaner.applock.module.view.BackView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Enforcement: DaemonStarter → PrivacyService → MonitorImpl → the overlay, and the relock policy. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyServiceLockTest {

    /**
     * The only package locked in setUp; the notes app is installed but left unlocked.
     */
    private static final String CHAT = "com.example.chat";
    private Context app;

    @Before
    public void setUp() throws Exception {
        AppLockTestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        // The overlay title is read from the installed app's label, which is what the title check
        // compares against.
        AppLockTestSupport.installApp(CHAT, "Chat");
        AppLockTestSupport.installApp("com.example.notes", "Notes");
        PasswordManager.getInstance(app).setPatternPwd("0125");
        LockPreferences.getInstance(app).setUnlockType(LockPreferences.UNLOCK_TYPE_PATTERN);
        LockPreferences.getInstance(app).setCheckOpen(true);
        AppInfo chat = new AppInfo();
        chat.setPackageName(CHAT);
        // Only chat is inserted, so opening notes must not lock until a test adds it.
        new AppLockDatabase(app).insertApp(chat);
    }

    private void startService() {
        // DaemonStarter may start more than one service; the loop skips recorded starts until one
        // for PrivacyService, and the service is built from that intent so it receives the same
        // extras.
        DaemonStarter.startDaemon(app);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (started != null && !PrivacyService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        // create and then startCommand run the service's startup in the order the system would.
        Robolectric.buildService(PrivacyService.class, started).create().startCommand(0, 1);
        // the test drives the polls itself (AlarmScheduler's thread would race with it)
        MonitorImpl.getIns().close();
        // Runs main-looper tasks queued during startup before any poll.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void open(String pkg) {
        // One second of looper time first lets tasks posted with short delays by the previous step
        // finish before the next app comes to the front.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppLockTestSupport.bringToForeground(pkg);
        // A single poll against the package just put in front.
        MonitorImpl.getIns().onStart();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private LockHelper lockHelper() {
        return LockWindowManager.getInstance(app).getLockHelper();
    }

    /**
     * Draws the pattern on the current window's pattern view, then idles a second so the check and
     * any window removal complete.
     */
    private void unlockWith(String pattern) {
        UnlockWindow2 window = UnlockRegistry.getInstance(app).getCurrent();
        AppLockTestSupport.drawPattern((LockPatternView) window.findViewById(R.id.window_pattern_lock_default), pattern);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void lockedAppInForegroundShowsTheOverlayAndOnlyTheRightPatternUnlocks() {
        startService();
        // An app not in the lock list shows no overlay.
        open("com.example.notes");
        assertFalse(lockHelper().isShowing());

        open(CHAT);
        assertTrue(lockHelper().isShowing());
        UnlockWindow2 window = UnlockRegistry.getInstance(app).getCurrent();
        assertTrue(window instanceof PatternUnlockWindow);
        assertEquals("Chat", ((BackView) window.findViewById(R.id.back_view)).getTitleTextView().getText().toString());

        // 0124 differs from the saved 0125 only in its last cell, and the overlay stays up.
        unlockWith("0124");
        assertTrue(lockHelper().isShowing());
        unlockWith("0125");
        assertFalse(lockHelper().isShowing());
        // A correct unlock records the chat package as the last one unlocked.
        assertEquals(CHAT, LockPreferences.getInstance(app).getLastUnlockPkgName());
    }

    @Test
    public void pinUnlockTypeShowsThePinWindow() {
        // Replaces setUp's pattern choice before the service starts and reads it.
        PasswordManager.getInstance(app).setPinPwd("1234");
        LockPreferences.getInstance(app).setUnlockType(LockPreferences.UNLOCK_TYPE_PIN);
        startService();
        open(CHAT);
        assertTrue(UnlockRegistry.getInstance(app).getCurrent() instanceof PinUnlockWindow);
    }

    @Test
    public void onlyTheFingerprintScreenUnlocksNotAnotherAppsBroadcast() {
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(Context.FINGERPRINT_SERVICE));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        AppLockSettings.getInstance(app).setFingerprintEnabled(true);
        startService();
        open(CHAT);
        // The test itself sends the "finger_check_success" broadcast from outside the fingerprint
        // screen, and the overlay must stay up.
        app.sendBroadcast(new Intent("finger_check_success"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lockHelper().isShowing());

        // Reopening chat with fingerprint enabled records a FingerprintActivity start; the loop
        // skips other starts until it.
        open(CHAT);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (!FingerprintActivity.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        Robolectric.buildActivity(FingerprintActivity.class, started).setup();
        // Only success reported inside that screen takes the overlay down.
        sensor.authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(lockHelper().isShowing());
    }

    @Test
    public void gracePeriodSkipsTheLockUntilItRunsOut() {
        // Relock time of 30000; the 31-second wait below is enough to pass it.
        LockPreferences.getInstance(app).setExitTime(30000);
        startService();
        open(CHAT);
        unlockWith("0125");
        open("com.example.notes");
        open(CHAT);
        assertFalse(lockHelper().isShowing());
        boolean relockToast = false;
        // During the grace period a broadcast with action "com.applock.RE_LOCK_APPS_RECEIVER" must
        // have been sent at least once.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            relockToast |= "com.applock.RE_LOCK_APPS_RECEIVER".equals(i.getAction());
        }
        assertTrue(relockToast);

        // Moves the looper clock past the window, so the next return to chat locks again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        open("com.example.notes");
        open(CHAT);
        assertTrue(lockHelper().isShowing());
    }

    @Test
    public void anUnlockStampFromBeforeARebootGivesNoGracePeriod() {
        LockPreferences.getInstance(app).setExitTime(30000);
        // stamped on the uptime clock of the last boot, which ran ahead of this one
        LockPreferences.getInstance(app).saveAllowShortExitPkgs(
                Collections.singletonMap(CHAT, SystemClock.elapsedRealtime() + 3_600_000L));
        // The stamp is an hour ahead of the current elapsedRealtime, so it cannot come from this
        // boot and grants no grace.
        startService();
        open(CHAT);
        assertTrue(lockHelper().isShowing());
    }

    @Test
    public void immediateRelockLocksOnEveryReturn() {
        // With relock time 0 there is no grace period after leaving chat for another app.
        LockPreferences.getInstance(app).setExitTime(0);
        startService();
        open(CHAT);
        unlockWith("0125");
        // Polling chat again without another app in between keeps it unlocked.
        open(CHAT);
        assertFalse(lockHelper().isShowing());
        open("com.example.notes");
        open(CHAT);
        assertTrue(lockHelper().isShowing());
    }

    @Test
    public void screenOffTakesTheOverlayDownAndTheAlarmPollsAgainAfterScreenOn() throws Exception {
        startService();
        open(CHAT);
        assertTrue(lockHelper().isShowing());
        // The receiver is called directly instead of through a real broadcast.
        ScreenRecevier receiver = new ScreenRecevier();
        receiver.onReceive(app, new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(lockHelper().isShowing());

        receiver.onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        // Screen-on restarts polling on its own thread, so nothing calls onStart here. The loop
        // waits up to 100 rounds, each a 20 ms real sleep plus 100 ms of looper time, for the
        // overlay to come back over chat, which is still in front.
        for (int i = 0; i < 100 && !lockHelper().isShowing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(lockHelper().isShowing());
    }

    @Test
    public void lockListChangesReachTheRunningMonitor() {
        startService();
        // Deleting chat after the service started checks that the running monitor sees the edit.
        new AppLockDatabase(app).deleteApp(CHAT);
        open(CHAT);
        assertFalse(lockHelper().isShowing());
        AppInfo notes = new AppInfo();
        notes.setPackageName("com.example.notes");
        new AppLockDatabase(app).insertApp(notes);
        open("com.example.notes");
        assertTrue(lockHelper().isShowing());
    }

    @Test
    public void theOverlayKeepsNoRoomForAnAdUntilOneLoads() {
        startService();
        open(CHAT);
        // With no ad loaded, the ad container is GONE and takes no space in the overlay.
        assertEquals(android.view.View.GONE, UnlockRegistry.getInstance(app).getCurrent().findViewById(R.id.ad_container).getVisibility());
    }
}
