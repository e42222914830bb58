/*
 * Tests that the hourly alarm from AlarmHelper leads to the low-battery dialog through
 * NotificationService. setUp runs RxJava computation work on the calling thread and moves the
 * default time zone so local time is around noon. tearDown undoes both. runAlarm takes the
 * scheduled alarm's saved intent and starts the service with it, as the alarm would.
 */
package com.jalvavo.newcleaner.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.widget.TextView;

import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.UI.activity.NotificationDialogActivity;
import com.jalvavo.newcleaner.notification.NotificationController;
import com.jalvavo.newcleaner.notification.NotificationService;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.TimeZone;

/** Job 10: the alarm's intent reaches the periodic tasks through NotificationService. */
@RunWith(RobolectricTestRunner.class)
public class PeriodicTasksTest {
    private Application app;
    private TimeZone zone;

    @Before
    public void setUp() {
        // Work meant for the computation scheduler runs at once on the calling thread, so its
        // results exist when startCommand returns.
        RxJavaPlugins.setComputationSchedulerHandler(s -> Schedulers.trampoline());
        app = RuntimeEnvironment.getApplication();
        // Noon local time, inside the 07-23 window the tasks keep to.
        zone = TimeZone.getDefault();
        // Picks an offset that makes local time noon. For example, at UTC hour 5 the zone becomes
        // GMT+07:00, and at UTC hour 20 it becomes GMT-08:00. "%+03d" always writes a sign and two
        // digits. Minutes follow UTC, so local time lies between 12:00 and 12:59.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - utcHour)));
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        // Restores the zone, because TimeZone.setDefault changes it for the whole JVM.
        TimeZone.setDefault(zone);
    }

    /** Runs what the hourly alarm of AlarmHelper fires. */
    private void runAlarm() {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // AlarmHelper is created only when no alarm is scheduled yet, so a second call reuses the
        // first alarm.
        if (shadowOf(alarms).getScheduledAlarms().isEmpty()) {
            new AlarmHelper(app);
        }
        // The first scheduled alarm must repeat every hour.
        ShadowAlarmManager.ScheduledAlarm hourly = shadowOf(alarms).getScheduledAlarms().get(0);
        assertEquals(60 * 60 * 1000L, hourly.getIntervalMs());
        // The intent saved in the alarm's PendingIntent must carry the notify code under the type
        // key.
        Intent alarm = shadowOf(hourly.operation).getSavedIntent();
        assertEquals(NotificationController.Companion.getNotifyCode(), alarm.getIntExtra(NotificationController.Companion.getTypeKey(), -1));
        Robolectric.buildService(NotificationService.class, alarm).create().startCommand(0, 1);
    }

    @Test
    public void lowBatteryDialogShowsOncePerDay() {
        // A level of 20 on a scale of 100 means 20% battery.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 20).putExtra(BatteryManager.EXTRA_SCALE, 100));
        runAlarm();

        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationDialogActivity.class.getName(), dialog.getComponent().getClassName());
        NotificationDialogActivity activity = Robolectric.buildActivity(NotificationDialogActivity.class, dialog).setup().get();
        assertEquals(app.getString(R.string.battery_status_dialog_title),
                ((TextView) activity.findViewById(R.id.notification_install_title)).getText().toString());

        runAlarm();
        // A second run on the same day starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
