/*
 * Drives the uninstall receiver directly with package-removed broadcasts under Robolectric. It
 * checks whether the receiver launched the notification dialog by reading the shadow application's
 * queue of started activities. Work sent to RxJava's io scheduler runs on the calling thread, so
 * any dialog is already started when onReceive returns.
 */
package com.jalvavo.newcleaner.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.jalvavo.newcleaner.UI.activity.NotificationDialogActivity;
import com.jalvavo.newcleaner.util.PreferenceHelper;
import com.jalvavo.newcleaner.virusengine.utils.TimeUtils;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 12: an uninstall offers the leftover-files clean at most once a day. */
@RunWith(RobolectricTestRunner.class)
public class InstallAppReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Trampoline runs io-scheduled work synchronously inside onReceive. Without it, the
        // started-activity checks could run before the receiver's background step finishes.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
    }

    @After
    public void tearDown() {
        // Restores the default schedulers so the trampoline handler does not carry over into other
        // tests in the same JVM.
        RxJavaPlugins.reset();
    }

    private Intent removed(String pkg) {
        // Removal broadcasts name the package as a URI with the package: scheme, so the receiver
        // gets the package name from the intent's data.
        return new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg));
    }

    @Test
    public void removalOffersTheResidualCleanUnlessDismissedToday() {
        new InstallAppReceiver().onReceive(app, removed("com.example.gone"));
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationDialogActivity.class.getName(), dialog.getComponent().getClassName());

        // Storing today's date under the key the receiver consults marks the offer as already made
        // today. The second removal, of a different package, must then start nothing.
        PreferenceHelper.put("dialog_uninstall_time", TimeUtils.getTodayDate());
        new InstallAppReceiver().onReceive(app, removed("com.example.other"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
