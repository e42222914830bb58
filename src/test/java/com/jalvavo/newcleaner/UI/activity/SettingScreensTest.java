/*
 * Robolectric tests that click rows and buttons on the settings, guide, about and policy screens,
 * then check the preference written or the activity started. Started activities are read back from
 * the activity's shadow. Where a second screen matters, it is built from the captured Intent so
 * its own clicks can be tested. Advancing the main looper lets delayed finishes run.
 */
package com.jalvavo.newcleaner.UI.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.notification.OngoningCancelDailogActivity;
import com.jalvavo.newcleaner.util.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Screens 5-7: settings, the feature guides, about and the policy pages. */
@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Throws if nothing was started, so a row that opens no screen fails the test at this point.
     */
    private static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void settingsRowsChangeTheirSettings() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

        settings.findViewById(R.id.setting_item_notification_toolbar).performClick();
        assertEquals(OngoningCancelDailogActivity.class.getName(), next(settings));

        settings.findViewById(R.id.setting_item_protect).performClick();
        // Expects the protect row to leave the value true, starting from a fresh preference store.
        assertTrue((Boolean) PreferenceHelper.get("real_time_protect_enable", false));

        settings.findViewById(R.id.setting_item_temperture).performClick();
        Intent select = shadowOf(settings).getNextStartedActivity();
        SelectDialogActivity dialog = Robolectric.buildActivity(SelectDialogActivity.class, select).setup().get();
        dialog.findViewById(R.id.select_dialog_second_radiobutton).performClick();
        assertTrue((Boolean) PreferenceHelper.get("temperture_unit_c", false));
        // Advances the main looper by one second so the dialog's delayed close runs before
        // isFinishing is checked.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void theUnitDialogOpenedAgainAfterItClosedTakesATapWithoutItsCallback() {
        // The unit dialog is cancelled and destroyed, then built again from the same Intent. A tap
        // on the second option must not change the unit, because the callback belonged to the
        // first showing, yet the dialog must still close.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_item_temperture).performClick();
        Intent select = shadowOf(settings).getNextStartedActivity();
        ActivityController<SelectDialogActivity> first = Robolectric.buildActivity(SelectDialogActivity.class, select).setup();
        first.get().findViewById(R.id.select_dialog_cancel).performClick();
        first.pause().stop().destroy();

        SelectDialogActivity again = Robolectric.buildActivity(SelectDialogActivity.class, select).setup().get();
        again.findViewById(R.id.select_dialog_second_radiobutton).performClick();
        assertFalse((Boolean) PreferenceHelper.get("temperture_unit_c", false));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(again.isFinishing());
    }

    @Test
    public void featureGuideSavesTheCheckedFeaturesAndCloses() {
        FeatureGuideActivity guide = Robolectric.buildActivity(FeatureGuideActivity.class).setup().get();
        // Only the boost box is unticked; the smart lock box keeps whatever state the screen gave
        // it. Saving must record both values.
        guide.autoboostCheckbox.setChecked(false);
        guide.findViewById(R.id.feature_new_guide_button).performClick();
        assertTrue((Boolean) PreferenceHelper.get("smart_lock_enable", false));
        assertFalse((Boolean) PreferenceHelper.get("automatically_boost_enable", false));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(guide.isFinishing());
    }

    @Test
    public void smartLockGuideEnablesAndAsksBeforeDisabling() {
        SmartLockGuideActivity guide = Robolectric.buildActivity(SmartLockGuideActivity.class).setup().get();
        guide.findViewById(R.id.feature_guide_botton).performClick();
        assertTrue(guide.preferences.getBoolean("smart_lock_enable", false));

        // With smart lock already on, the second tap first asks through a
        // NotificationDialogActivity shown without its icon. Its negative button turns the feature
        // off; the check uses a default of true, so false must actually be written.
        guide.findViewById(R.id.feature_guide_botton).performClick();
        Intent ask = shadowOf(guide).getNextStartedActivity();
        NotificationDialogActivity dialog = Robolectric.buildActivity(NotificationDialogActivity.class, ask).setup().get();
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_icon).getVisibility());
        dialog.findViewById(R.id.dialog_nagative_button).performClick();
        assertFalse(guide.preferences.getBoolean("smart_lock_enable", true));
    }

    @Test
    public void aboutLinksOpenThePolicyPagesFromAssets() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TextView links = about.findViewById(R.id.terms_and_privacy_policy);
        assertTrue(links.getText().toString().contains(app.getString(R.string.about_term_use)));

        // The extra selects the privacy page, and the test expects the English asset page to load.
        Intent page = new Intent(app, PrivacyPolicyActivity.class).putExtra("webview_is_privacy_policy", true);
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, page).setup().get();
        assertEquals("file:///android_asset/policy/en/privacy-policy.html", shadowOf(policy.webView).getLastLoadedUrl());
    }
}
