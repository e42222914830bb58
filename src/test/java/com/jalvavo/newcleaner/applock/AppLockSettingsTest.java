/*
 * Checks app-lock behaviour that needs no server: the start screen's fingerprint path, the
 * settings switches and the change they send to PrivacyService, settings screens opening with an
 * unusual relock time, and the install prompt's rules and lock button. Each test starts from reset
 * singletons with PIN 1234 saved and PIN set as the unlock type, so a code already exists. The
 * tests build real activities under Robolectric and read results back from the preference
 * singletons, the recorded intent starts or the lock database.
 */
package com.jalvavo.newcleaner.applock;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.os.Process;
import android.view.View;

import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.applock.common.PasswordManager;
import com.jalvavo.newcleaner.applock.config.AppLockSettings;
import com.jalvavo.newcleaner.applock.library.fingerprint.FingerprintChecker;
import com.jalvavo.newcleaner.applock.library.function.db.LockAppDao;
import com.jalvavo.newcleaner.applock.library.lock.service.PrivacyService;
import com.jalvavo.newcleaner.applock.library.window.LockPreferences;
import com.jalvavo.newcleaner.applock.module.launch.activity.AppListActivity;
import com.jalvavo.newcleaner.applock.module.launch.activity.InstallhypeAppNotifyActivity;
import com.jalvavo.newcleaner.applock.module.launch.activity.LaunchActivity;
import com.jalvavo.newcleaner.applock.module.setting.activity.ApplockSettingActivity;
import com.jalvavo.newcleaner.applock.module.setting.activity.SettingsActivity;
import com.jalvavo.newcleaner.applock.utils.AppInstallNotifyUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Fingerprint unlock, the settings screen's switches and the install prompt rules. */
@RunWith(RobolectricTestRunner.class)
public class AppLockSettingsTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        AppLockTestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        PasswordManager.getInstance(app).setPinPwd("1234");
        LockPreferences.getInstance(app).setUnlockType(LockPreferences.UNLOCK_TYPE_PIN);
    }

    @Test
    public void fingerprintOnTheStartScreenOpensTheAppListAndNoSensorMeansNoFingerprint() {
        // Checked before the shadow sensor is set up: with no hardware, fingerprint is reported
        // unsupported.
        assertFalse(FingerprintChecker.isSupported(app));
        // Grants draw-over-apps and usage access, so the launch screen sees both as allowed.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        FingerprintManager fingerprints = (FingerprintManager) app.getSystemService(Context.FINGERPRINT_SERVICE);
        ShadowFingerprintManager sensor = Shadow.extract(fingerprints);
        // Hardware present and one enrolled fingerprint, which makes the start screen show its
        // fingerprint tip.
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);

        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertEquals(View.VISIBLE, launch.findViewById(R.id.finger_print_tip_wrapper).getVisibility());
        // Fires the success callback; a second of main-looper time lets delayed navigation run.
        sensor.authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The start is recorded on the application shadow, and the next one must be the app list.
        assertEquals(AppListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsSwitchesChangeTheRightSettingAndReachTheMonitor() {
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // One tap on this row must turn on random keyboard and leave pattern-invisible off, so the
        // row drives only its own setting.
        settings.findViewById(R.id.rl_secure_part_mode).performClick();
        assertTrue(AppLockSettings.getInstance(app).isRandomKeyboard());
        assertFalse(AppLockSettings.getInstance(app).isPatternInvisible());

        // Drops service starts recorded while the screen was built, so the next read sees only the
        // one caused by the tap.
        shadowOf(app).clearStartedServices();
        settings.findViewById(R.id.rl_enableApplock).performClick();
        assertFalse(LockPreferences.getInstance(app).isOpen());
        Intent change = shadowOf(app).getNextStartedService();
        assertEquals(PrivacyService.class.getName(), change.getComponent().getClassName());
        // The change reaches the monitor as a PrivacyService start whose "type_config_change_key"
        // extra names the changed key, "bOpen".
        assertEquals("bOpen", change.getStringExtra("type_config_change_key"));
    }

    @Test
    public void settingsScreensOpenWithARelockTimeThatIsNotInTheList() {
        // 12345 is not one of the offered relock times; the test passes as long as both screens
        // build without throwing.
        LockPreferences.getInstance(app).setExitTime(12345);
        Robolectric.buildActivity(SettingsActivity.class).setup();
        Robolectric.buildActivity(ApplockSettingActivity.class).setup();
    }

    @Test
    public void installPromptOnlyForSensitiveAppsWithoutACodeOnceADay() {
        LockPreferences.getInstance(app).setPinPassword("");
        // A sensitive package gets the prompt; an ordinary one does not.
        assertTrue(AppInstallNotifyUtils.shouldShowHypersensitiveNotify(app, "com.whatsapp"));
        assertFalse(AppInstallNotifyUtils.shouldShowHypersensitiveNotify(app, "com.example.calculator"));
        // Storing today's date as the last prompt day stops a second prompt for the same package
        // on the same day.
        LockPreferences.getInstance(app).setDialogApplockInstall(com.jalvavo.newcleaner.virusengine.utils.TimeUtils.getTodayDate());
        assertFalse(AppInstallNotifyUtils.shouldShowHypersensitiveNotify(app, "com.whatsapp"));
    }

    @Test
    public void theInstallPromptsLockTapStoresTheAppWithItsLockType() {
        // The prompt reads the package from its EXTRA_PKG_NAME extra; the tap on the lock text
        // writes that package to the lock database.
        Intent prompt = new Intent(app, InstallhypeAppNotifyActivity.class).putExtra(InstallhypeAppNotifyActivity.EXTRA_PKG_NAME, "com.whatsapp");
        Robolectric.buildActivity(InstallhypeAppNotifyActivity.class, prompt).setup().get()
                .findViewById(R.id.activity_instal_hype_bottom_lock_tv).performClick();
        assertEquals(2, new LockAppDao(app).findByPackage("com.whatsapp").getLockType());
    }
}
