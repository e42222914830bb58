/*
 * Runs full scans in AntivriusActivity against the local cloud server and checks the result pages,
 * the counts kept in VirusStateMode, ignoring an item and the resolve-all flow. scanning builds
 * the activity and polls until the fragment container holds either result fragment. page flushes
 * pending fragment transactions before each look, and row lays out the result list to find a row
 * by its text. A test that starts the cloud server stores it in a field, so the server is stopped
 * after that test.
 */
package com.jalvavo.newcleaner.UI.activity;

import static com.jalvavo.newcleaner.virusengine.AntivirusTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.UI.antivirus.AntivirusResultFragment;
import com.jalvavo.newcleaner.UI.antivirus.ResultFragment;
import com.jalvavo.newcleaner.ViewMode.VirusScanViewMode;
import com.jalvavo.newcleaner.ViewMode.VirusStateMode;
import com.jalvavo.newcleaner.applock.common.PasswordManager;
import com.jalvavo.newcleaner.data.VirusInfo;
import com.jalvavo.newcleaner.data.VirusInfoDao;
import com.jalvavo.newcleaner.receiver.InstallAppReceiver;
import com.jalvavo.newcleaner.util.PreferenceHelper;
import com.jalvavo.newcleaner.virusengine.entry.ScanInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.virus.VirusCloudServer;

@RunWith(RobolectricTestRunner.class)
public class AntivirusJobTest {
    private VirusCloudServer cloud;

    @After
    public void stopCloud() {
        if (cloud != null) {
            cloud.stop();
        }
    }

    private static Fragment page(AntivriusActivity activity) {
        // Pending transactions are run first. Without this, a replace that has been committed but
        // not yet executed would not be seen, and polling could stop on a stale page.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static ActivityController<AntivriusActivity> scanning() {
        ActivityController<AntivriusActivity> controller = Robolectric.buildActivity(AntivriusActivity.class).setup();
        AntivriusActivity activity = controller.get();
        // Waits for whichever result page the scan reaches, so both the at-risk case and the clean
        // case use this helper.
        runUntil(() -> page(activity) instanceof AntivirusResultFragment || page(activity) instanceof ResultFragment);
        return controller;
    }

    private static AntivriusActivity scan() {
        return scanning().get();
    }

    /** The row of the result list that shows text, laid out so its buttons can be clicked. */
    private static View row(AntivriusActivity activity, String text) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        list.measure(0, 0);
        // A 4000-pixel height lets every row be bound as a child view. Only rows whose content
        // text contains the given text match, and null means none matched.
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            TextView content = child.findViewById(R.id.list_item_content);
            if (content != null && content.getText().toString().contains(text)) {
                return child;
            }
        }
        return null;
    }

    @Test
    public void aPackageOnTheSignatureListIsReportedAndCanBeIgnoredForEver() throws Exception {
        cloud = startCloud();
        // Real-time protection is on and a PIN is set. Two packages are installed, and only one
        // vulnerability is expected.
        PreferenceHelper.put("real_time_protect_enable", true);
        PasswordManager.getInstance(app()).setPinPwd("1234");
        install(FAKE_BANK);
        install(NOTES);
        ActivityController<AntivriusActivity> controller = scanning();
        AntivriusActivity activity = controller.get();
        assertTrue(page(activity) instanceof AntivirusResultFragment);
        VirusStateMode state = ViewModelProviders.of(activity).get(VirusStateMode.class);
        assertEquals(1, state.countVulnerabilities());
        // The badge count is checked while the activity is stopped; the activity is then brought
        // back before its list is used.
        controller.pause().stop();
        assertEquals("the Home badge count", 1, (int) PreferenceHelper.getVirusNum());
        controller.start().resume();
        View row = row(activity, FAKE_BANK);
        assertNotNull(row);

        row.findViewById(R.id.virus_result_ignore).performClick();
        // getRootView climbs from the dialog's checkbox to its root, so the dialog's other buttons
        // can be found there.
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.checkbox).getRootView();
        // Ticking the checkbox before pressing ignore is what the test name calls ignoring for
        // ever; the saved record below is checked as its proof.
        dialog.findViewById(R.id.checkbox).performClick();
        dialog.findViewById(R.id.ignore).performClick();
        runUntil(() -> state.countVulnerabilities() == 0);
        // Nothing else was at risk: the page moves on to the safe result.
        runUntil(() -> page(activity) instanceof ResultFragment);
        VirusInfo saved = new VirusInfoDao(app()).findRecord(FAKE_BANK);
        assertNotNull(saved);

        // The first activity is finished before a fresh scan. That scan reaching the safe
        // ResultFragment shows the ignored package is no longer reported.
        activity.finish();
        assertTrue("the next scan skips it", page(scan()) instanceof ResultFragment);
    }

    @Test
    public void aCleanDeviceReachesTheSafePage() throws Exception {
        cloud = startCloud();
        PreferenceHelper.put("real_time_protect_enable", true);
        PasswordManager.getInstance(app()).setPinPwd("1234");
        install(NOTES);
        AntivriusActivity activity = scan();
        assertTrue("the safe page hands on to the result page", page(activity) instanceof ResultFragment);
    }

    @Test
    public void resolveAllUninstallsTheVirusThenClearsThePrivacyItemAndTurnsOnRealTime() throws Exception {
        cloud = startCloud();
        // An empty PIN, unlike the PIN tests above.
        PasswordManager.getInstance(app()).setPinPwd("");
        install(FAKE_BANK);
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        // Clipboard text is expected to count as the single privacy item.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "my password"));
        AntivriusActivity activity = scan();
        VirusStateMode state = ViewModelProviders.of(activity).get(VirusStateMode.class);
        assertEquals(1, state.countPrivacy());

        // Resolve all is expected to handle the virus first, by sending an uninstall intent for
        // its package.
        activity.findViewById(R.id.reslove_all).performClick();
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:" + FAKE_BANK, uninstall.getDataString());

        // The system removes the app, then returns to the result page.
        shadowOf(app().getPackageManager()).removePackage(FAKE_BANK);
        // The receiver is invoked directly with PACKAGE_REMOVED after the package manager has
        // dropped the package.
        new InstallAppReceiver().onReceive(app(), new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + FAKE_BANK)));
        // The count must reach zero before the uninstall result is delivered, so the result page
        // sees the virus gone.
        runUntil(() -> state.countVulnerabilities() == 0);
        shadowOf(activity).receiveResult(uninstall, Activity.RESULT_OK, null);
        // Polls until real-time protection has been switched on, the last step of resolve all.
        runUntil(() -> (Boolean) PreferenceHelper.get("real_time_protect_enable", false));
        assertEquals(0, state.countPrivacy());
        // The privacy item is cleared by replacing the clipboard contents with empty text.
        assertEquals("", String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText()));
        assertNotNull("the app lock card opens app lock", shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aScanResultForAnAppRemovedMeanwhileIsSkipped() {
        // No assertion: the test passes as long as a scan result for an uninstalled package is
        // handled without throwing.
        new VirusScanViewMode(RuntimeEnvironment.getApplication())
                .onScanOneComplete(1, new ScanInfo(1, "com.example.gone", "Trojan", "steals", 1, "Gone", "virus", 2, ""));
    }
}
