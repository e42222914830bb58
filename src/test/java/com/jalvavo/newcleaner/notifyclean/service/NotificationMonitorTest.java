/*
 * Tests NotificationMonitor running as a notification listener with the engine from
 * NotifyTestSupport. Binding makes it process the active notifications. Blocked SPAM posts leave
 * the shade and are stored through NotificationDao, and allowed CHAT posts stay. The monitor keeps
 * a foreground summary notification until the engine is cleared. A second test checks the
 * noisy-app report once an allowed app posts getMaxCount times, and a third reads the summary's
 * count text. The monitor posts its work to the main looper, so each step is followed by idle().
 */
package com.jalvavo.newcleaner.notifyclean.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.notifyclean.NotifyCleanEngine;
import com.jalvavo.newcleaner.notifyclean.NotifyTestSupport;
import com.jalvavo.newcleaner.notifyclean.provider.NotificationContract;
import com.jalvavo.newcleaner.notifyclean.provider.NotificationDao;
import com.jalvavo.newcleaner.notifyclean.util.NotifyCleanChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationListenerService;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NotificationMonitorTest {

    /**
     * Advances the main looper's clock by millis and runs the tasks that become due, including
     * delayed ones.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void blockedAppsAreCleanedFromTheShadeAndSummarised() throws Exception {
        NotifyCleanEngine engine = NotifyTestSupport.freshEngine();
        NotificationMonitor monitor = Robolectric.setupService(NotificationMonitor.class);
        ShadowNotificationListenerService shadow = (ShadowNotificationListenerService) org.robolectric.shadow.api.Shadow.extract(monitor);
        shadow.addActiveNotification(NotifyTestSupport.sbn(NotifyTestSupport.SPAM, 1, NotifyTestSupport.notification("Sale", "now")));
        shadow.addActiveNotification(NotifyTestSupport.sbn(NotifyTestSupport.CHAT, 2, NotifyTestSupport.notification("Bob", "hi")));

        // onBind starts processing of the notifications already in the shade, and 600 ms of looper
        // time lets that work finish.
        monitor.onBind(new Intent());
        idle(600);

        // The blocked app's notification left the shade and is stored; the allowed one stays.
        assertEquals(1, monitor.getActiveNotifications().length);
        assertEquals(NotifyTestSupport.CHAT, monitor.getActiveNotifications()[0].getPackageName());
        assertEquals(1, engine.getCount());
        // The SPAM post is stored as one NotificationDao row and as one post-time record in the
        // PkNotiTime table.
        Cursor rows = new NotificationDao(monitor).queryAll();
        assertEquals(1, rows.getCount());
        rows.close();
        Cursor times = monitor.getContentResolver().query(NotificationContract.PkNotiTimeColumns.CONTENT_URI, null, null, null, null);
        assertEquals(1, times.getCount());
        times.close();

        // The summary is the foreground notification with the stored apps; clearing removes it.
        Notification summary = shadowOf(monitor).getLastForegroundNotification();
        assertNotNull(summary);
        assertEquals(R.layout.notification_layout, summary.contentView.getLayoutId());
        // clearAll empties the engine's stored items, and the monitor then stops running in the
        // foreground.
        engine.clearAll();
        assertTrue(shadowOf(monitor).isForegroundStopped());

        // A post arriving later is handled the same way.
        monitor.onNotificationPosted(NotifyTestSupport.sbn(NotifyTestSupport.SPAM, 3, NotifyTestSupport.notification("More", "sales")));
        idle(200);
        assertEquals(1, engine.getCount());
    }

    @Test
    public void anAllowedAppPostingTooOftenIsReported() throws Exception {
        NotifyTestSupport.freshEngine();
        Context context = NotifyTestSupport.context();
        // Puts the last noisy prompt just past the interval so the monitor is free to report this
        // time.
        NotifyCleanChecker.setLastNotifyTime(context, System.currentTimeMillis() - NotifyCleanChecker.getNotifyInterval(context) - 1);
        NotificationMonitor monitor = Robolectric.setupService(NotificationMonitor.class);
        monitor.onBind(new Intent());
        idle(600);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int max = NotifyCleanChecker.getMaxCount(context);
        for (int i = 0; i < max; i++) {
            Thread.sleep(2); // each post at its own time: a (package, post time) pair is counted once
            monitor.onNotificationPosted(NotifyTestSupport.sbn(NotifyTestSupport.CHAT, i, NotifyTestSupport.notification("Bob", "msg " + i)));
            idle(150);
            // Each post before the max-th must leave NOISY_NOTIFY_ID unposted; only the max-th
            // CHAT post triggers the report.
            if (i < max - 1) assertNull(shadowOf(nm).getNotification(NotifyCleanEngine.NOISY_NOTIFY_ID));
        }
        assertNotNull(shadowOf(nm).getNotification(NotifyCleanEngine.NOISY_NOTIFY_ID));
    }

    @Test
    public void theSummaryCountsTheJunkNotifications() throws Exception {
        NotifyTestSupport.freshEngine();
        NotificationMonitor monitor = Robolectric.setupService(NotificationMonitor.class);
        ShadowNotificationListenerService shadow = (ShadowNotificationListenerService) org.robolectric.shadow.api.Shadow.extract(monitor);
        for (int i = 1; i <= 2; i++) {
            shadow.addActiveNotification(NotifyTestSupport.sbn(NotifyTestSupport.SPAM, i, NotifyTestSupport.notification("Sale " + i, "now")));
        }
        monitor.onBind(new Intent());
        idle(600);
        // Applies the summary's RemoteViews to a real view tree so the noti_count text can be
        // read; two SPAM posts should give "2 junk notifications".
        android.view.View summary = shadowOf(monitor).getLastForegroundNotification().contentView.apply(monitor, new android.widget.FrameLayout(monitor));
        assertEquals("2 junk notifications", ((android.widget.TextView) summary.findViewById(R.id.noti_count)).getText().toString());
    }
}
