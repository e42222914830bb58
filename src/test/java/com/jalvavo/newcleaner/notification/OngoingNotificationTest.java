/*
 * Tests the ongoing toolbar notification and its buttons. Sending the toolbar starts
 * NotificationService, which goes foreground with id 10000 and the notify_ongoing layout. Button
 * presses are delivered as notification_clicked broadcasts whose notify_receive_type code
 * UltraNotificationReceiver turns into an activity launch or a flashlight toggle. setUp runs the
 * computation scheduler on the trampoline so that Rx work finishes inside the call, and tearDown
 * resets the plugins so other tests get the normal schedulers.
 */
package com.jalvavo.newcleaner.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.content.Context;

import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.UI.activity.BoostActvity;
import com.jalvavo.newcleaner.notification.flashlight.FlashPermissionActivity;
import com.jalvavo.newcleaner.notification.flashlight.FlashlightController;
import com.jalvavo.newcleaner.receiver.UltraNotificationReceiver;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;

/** Job 9: the ongoing notification toolbar, its buttons and the flashlight. */
@RunWith(RobolectricTestRunner.class)
public class OngoingNotificationTest {
    private Application app;

    @Before
    public void setUp() {
        RxJavaPlugins.setComputationSchedulerHandler(s -> Schedulers.trampoline());
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    /**
     * Sending the toolbar only starts a service, so this skips any other started services until it
     * reaches NotificationService, then creates it and runs onStartCommand with that intent to get
     * the foreground notification.
     */
    private Notification postToolbar() {
        NotificationController.Companion.sendOngoingNotify(app);
        Intent started = shadowOf(app).getNextStartedService();
        while (!NotificationService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        NotificationService service = Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1).get();
        assertEquals(10000, shadowOf(service).getLastForegroundNotificationId());
        return shadowOf(service).getLastForegroundNotification();
    }

    @Test
    public void toolbarRunsInTheForegroundAndItsButtonsOpenTheirScreens() {
        Notification toolbar = postToolbar();
        assertEquals(R.layout.notify_ongoing, toolbar.contentView.getLayoutId());

        // Type 12001 should launch BoostActvity and type 12005 should launch
        // OngoningCancelDailogActivity, read in turn from the started-activity queue.
        Intent boost = new Intent("notification_clicked").putExtra("notify_receive_type", 12001);
        new UltraNotificationReceiver().onReceive(app, boost);
        assertEquals(BoostActvity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        Intent remove = new Intent("notification_clicked").putExtra("notify_receive_type", 12005);
        new UltraNotificationReceiver().onReceive(app, remove);
        assertEquals(OngoningCancelDailogActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void flashlightAsksForTheCameraThenTogglesTheTorch() throws Exception {
        // The first press comes before the camera permission is granted, so the receiver opens
        // FlashPermissionActivity rather than turning on the torch.
        Intent light = new Intent("notification_clicked").putExtra("notify_receive_type", 12004);
        new UltraNotificationReceiver().onReceive(app, light);
        assertEquals(FlashPermissionActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Grants the camera permission and registers camera "0" with FLASH_INFO_AVAILABLE set, so
        // the controller has a camera with a flash to switch.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadowCharacteristics = Shadow.extract(characteristics);
        shadowCharacteristics.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(cameras).addCamera("0", characteristics);

        // The same type 12004 press now turns the torch on, and the next press turns it off again.
        new UltraNotificationReceiver().onReceive(app, light);
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        assertTrue(FlashlightController.getInstance(app).isOpened());
        new UltraNotificationReceiver().onReceive(app, light);
        assertTrue(!shadowOf(cameras).getTorchMode("0"));
    }
}
