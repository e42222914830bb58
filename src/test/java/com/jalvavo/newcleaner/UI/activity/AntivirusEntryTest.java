/*
 * Tests the ways into the antivirus scan and the ignore list: the warning after a flagged app is
 * installed, the periodic reminder screen, and listing and removing ignored items. The shared
 * static helpers supply the application, install packages, start the cloud server and poll with
 * runUntil. A test that starts the cloud server stores it in a field, so the server is stopped
 * after that test.
 */
package com.jalvavo.newcleaner.UI.activity;

import static com.jalvavo.newcleaner.virusengine.AntivirusTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.data.VirusInfo;
import com.jalvavo.newcleaner.data.VirusInfoDao;
import com.jalvavo.newcleaner.receiver.InstallAppReceiver;
import com.jalvavo.newcleaner.util.PreferenceHelper;
import com.jalvavo.newcleaner.virusengine.VirusInstallActivity;
import com.jalvavo.newcleaner.virusengine.VirusUpdateActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.virus.VirusCloudServer;

@RunWith(RobolectricTestRunner.class)
public class AntivirusEntryTest {
    /**
     * Set only by tests that need the cloud server, so it is null in the other tests.
     */
    private VirusCloudServer cloud;

    @After
    public void stopCloud() {
        if (cloud != null) {
            cloud.stop();
        }
    }

    @Test
    public void installingAVirusWithRealTimeOnShowsTheWarningWhoseDetailsOpenTheScan() throws Exception {
        cloud = startCloud();
        install(FAKE_BANK);
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + FAKE_BANK));
        // Real-time protection is switched on before the receiver handles the install.
        PreferenceHelper.put("real_time_protect_enable", true);
        // The receiver's handler is called directly with a PACKAGE_ADDED intent for the installed
        // package.
        new InstallAppReceiver().handlePackageChange(app(), added);
        Intent[] warning = new Intent[1];
        // The one-element array lets the lambda keep the intent it finds, since a lambda cannot
        // assign a local variable.
        runUntil(() -> (warning[0] = shadowOf(app()).getNextStartedActivity()) != null);
        assertEquals(VirusInstallActivity.class.getName(), warning[0].getComponent().getClassName());
        assertEquals("0", warning[0].getStringExtra("riskLevel"));

        VirusInstallActivity activity = Robolectric.buildActivity(VirusInstallActivity.class, warning[0]).setup().get();
        // The latest dialog is the one the warning activity showed; its protect button is expected
        // to open the scan.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_applock_install_protect).performClick();
        assertEquals(AntivriusActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theFiveDayReminderOffersAScan() {
        // setup runs the activity through create, start and resume, which shows its dialog.
        VirusUpdateActivity activity = Robolectric.buildActivity(VirusUpdateActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_applock_install_protect).performClick();
        assertEquals(AntivriusActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // After handing on to the scan, the reminder activity finishes itself.
        assertTrue(activity.isFinishing());
    }

    private static RecyclerView laidOutIgnoreList(IgnoreListActivity activity) {
        // measure(0, 0) passes UNSPECIFIED specs. Laying the list out at 480x2000 lets the
        // RecyclerView bind rows as child views.
        RecyclerView list = activity.findViewById(R.id.ignore_recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list;
    }

    @Test
    public void theIgnoreListShowsTheIgnoredItemsAndRemovesThem() {
        VirusInfo ignored = new VirusInfo();
        ignored.setPackageName(VirusInfo.factory.clipboardKey());
        ignored.setType(VirusInfo.factory.privacyType());
        ignored.setAppName("Clipboard");
        ignored.setDetailDescription("copied text");
        // The record is saved before the activity is built, so the first load of the list includes
        // it.
        new VirusInfoDao(app()).saveRecord(ignored);

        IgnoreListActivity activity = Robolectric.buildActivity(IgnoreListActivity.class).setup().get();
        RecyclerView list = laidOutIgnoreList(activity);
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).findViewById(R.id.remove_ignore_item).performClick();
        // The item is removed asynchronously, so the test polls until the adapter is empty.
        runUntil(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_empty).getVisibility());
        // Removal also deletes the stored record, not just the row.
        assertNull(new VirusInfoDao(app()).findRecord(VirusInfo.factory.clipboardKey()));
    }

    @Test
    public void anIgnoredAppThatIsNoLongerInstalledStillShows() {
        VirusInfo gone = new VirusInfo();
        // This package is never installed, so the row must come from the saved record alone.
        gone.setPackageName("com.example.gone");
        gone.setType(VirusInfo.AppInfoType.INSTANCE.appType());
        gone.setAppName("Gone");
        new VirusInfoDao(app()).saveRecord(gone);

        RecyclerView list = laidOutIgnoreList(Robolectric.buildActivity(IgnoreListActivity.class).setup().get());
        assertEquals(1, list.getChildCount());
    }
}
