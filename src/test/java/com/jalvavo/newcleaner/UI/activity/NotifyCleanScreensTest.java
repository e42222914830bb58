/*
 * Runs the notification cleaner screens against a fresh engine and a bound
 * NotificationListService. setUp makes any bindService to the list service receive the binder of a
 * service built here, and grantAccess writes the monitor into the secure setting that lists
 * enabled notification listeners. Each test adds notifications through
 * engine.addItem(parseNotification(...)), builds a screen, and idles the main looper so
 * asynchronous loads finish. laidOut gives the RecyclerView a fixed size so it creates rows. The
 * assertions read the engine count, adapter counts, started intents and the saved package string.
 */
package com.jalvavo.newcleaner.UI.activity;

import static com.jalvavo.newcleaner.notifyclean.NotifyTestSupport.CHAT;
import static com.jalvavo.newcleaner.notifyclean.NotifyTestSupport.SPAM;
import static com.jalvavo.newcleaner.notifyclean.NotifyTestSupport.context;
import static com.jalvavo.newcleaner.notifyclean.NotifyTestSupport.freshEngine;
import static com.jalvavo.newcleaner.notifyclean.NotifyTestSupport.notification;
import static com.jalvavo.newcleaner.notifyclean.NotifyTestSupport.sbn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.UI.antivirus.ResultFragment;
import com.jalvavo.newcleaner.notifyclean.NotifyCleanEngine;
import com.jalvavo.newcleaner.notifyclean.service.NotificationListService;
import com.jalvavo.newcleaner.notifyclean.service.NotificationMonitor;
import com.jalvavo.newcleaner.notifyclean.util.NotifyCleanChecker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The notification cleaner's screens over the list service and the engine. */
@RunWith(RobolectricTestRunner.class)
public class NotifyCleanScreensTest {
    /**
     * Replaced for each test by freshEngine(). The screens must change its item count and its
     * allow list.
     */
    private NotifyCleanEngine engine;

    @Before
    public void setUp() throws Exception {
        engine = freshEngine();
        Application app = (Application) context();
        // Registers the binder that Robolectric hands to any bindService call for this component;
        // the binder comes from a service built and bound on the spot.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, NotificationListService.class),
                Robolectric.setupService(NotificationListService.class).onBind(new Intent()));
    }

    /**
     * Access is granted only by writing this setting string, so a screen sees it the next time it
     * checks for listener access.
     */
    private static void grantAccess() {
        Settings.Secure.putString(context().getContentResolver(), "enabled_notification_listeners",
                new ComponentName(context(), NotificationMonitor.class).flattenToString());
    }

    /**
     * Advances the main looper clock by the given time and runs the tasks posted or delayed within
     * it. The tests use 300 ms after screen actions.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Forces an exact 480x800 measure and layout so the RecyclerView binds rows and getChildAt has
     * children. The tests call it again after removals so that getChildCount follows the adapter.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    @Test
    public void guideSendsToAccessSettingsThenOpensTheList() {
        ActivityController<NtGuideAnimActivity> controller =
                Robolectric.buildActivity(NtGuideAnimActivity.class, new Intent().putExtra("from", 1)).setup();
        NtGuideAnimActivity guide = controller.get();
        // The first click only sends the user to the system notification-listener settings.
        guide.findViewById(R.id.enableButton).performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(guide).getNextStartedActivity().getAction());

        grantAccess();
        // Taking the activity through stop and back to resume makes the guide check access again.
        // With access now granted, it opens the list and finishes.
        controller.pause().stop().restart().start().resume();
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(NotificationListActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void listOpensARowAndCleansAll() {
        grantAccess();
        // Two notifications from the same package, with ids 1 and 2, make two rows.
        engine.addItem(engine.parseNotification(sbn(SPAM, 1, notification("Sale", "now"))));
        engine.addItem(engine.parseNotification(sbn(SPAM, 2, notification("Deal", "today"))));
        NotificationListActivity activity = Robolectric.buildActivity(NotificationListActivity.class).setup().get();
        idle(300);
        RecyclerView list = laidOut((RecyclerView) activity.findViewById(R.id.notiList));
        assertEquals(2, list.getAdapter().getItemCount());
        final List<Integer> removedAt = new ArrayList<>();
        // Records the start position of each removal, so the test can check that rows are removed
        // one at a time from the top.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                removedAt.add(positionStart);
            }
        });

        // A tap opens the app's own content and removes the row.
        list.getChildAt(0).findViewById(R.id.touchView).performClick();
        idle(300);
        Intent opened = shadowOf((Application) context()).getNextStartedActivity();
        // The tap opens an intent aimed at the notification's own package, SPAM, and the engine
        // count drops from 2 to 1.
        assertEquals(SPAM, opened.getPackage());
        assertEquals(1, engine.getCount());
        assertEquals(1, laidOut(list).getChildCount());
        list.getChildAt(0).findViewById(R.id.touchView).performClick();
        idle(300);
        assertEquals(0, engine.getCount());
        assertEquals(0, laidOut(list).getChildCount());
        // Both taps removed position 0: first the top row, then the row that moved up into its
        // place.
        assertEquals(Arrays.asList(0, 0), removedAt);

        // With the engine already empty, the bottom button must still lead to the result fragment
        // in the activity's container.
        activity.findViewById(R.id.bottom_btn).performClick();
        idle(300);
        assertEquals(0, engine.getCount());
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(shown instanceof ResultFragment);
    }

    @Test
    public void blockingAndAllowingAppsReachTheEngine() {
        grantAccess();
        NotificationListManageActivity activity = Robolectric.buildActivity(NotificationListManageActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.notiAppList);
        // Polls in 20 ms steps of looper time, up to 100 times (2 s), until all four rows of the
        // app list have loaded.
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() < 4; i++) idle(20);
        laidOut(list);
        assertEquals(4, list.getAdapter().getItemCount());

        // Rows: allowed header, CHAT, blocked header, SPAM.
        CheckBox chat = list.getChildAt(1).findViewById(R.id.select);
        CheckBox spam = list.getChildAt(3).findViewById(R.id.select);
        assertFalse(chat.isChecked());
        assertTrue(spam.isChecked());
        // Each click toggles its box, so CHAT becomes blocked and SPAM becomes allowed. The engine
        // and the saved package string must both reflect this.
        chat.performClick();
        spam.performClick();
        idle(100);
        assertFalse(engine.isPkgAllowed(CHAT));
        assertTrue(engine.isPkgAllowed(SPAM));
        // Saved packages are delimited by colons, so matching ":SPAM:" does not accept a longer
        // package name that merely contains SPAM's name.
        assertTrue(NotifyCleanChecker.getSavedPkgs(context()).contains(":" + SPAM + ":"));
    }

    @Test
    public void rowsSpanTheListAndShowTheirTitle() {
        grantAccess();
        engine.addItem(engine.parseNotification(sbn(SPAM, 1, notification("Sale", "now"))));
        NotificationListActivity activity = Robolectric.buildActivity(NotificationListActivity.class).setup().get();
        idle(300);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.notiList);
        View row = list.getChildAt(0);
        TextView title = row.findViewById(R.id.notiTitle);
        // There is no laidOut call here, so the row's full width and the title's nonzero width
        // must come from the activity's own layout pass.
        assertEquals(list.getWidth(), row.getWidth());
        assertTrue(title.getWidth() > 0);
        assertEquals("Sale", title.getText().toString());
    }

    @Test
    public void aSwipeTheListTakesOverLetsLaterNotificationsIn() {
        grantAccess();
        engine.addItem(engine.parseNotification(sbn(SPAM, 1, notification("Sale", "now"))));
        ActivityController<NotificationListActivity> controller = Robolectric.buildActivity(NotificationListActivity.class).setup();
        idle(300);
        RecyclerView list = laidOut((RecyclerView) controller.get().findViewById(R.id.notiList));
        View row = list.getChildAt(0).findViewById(R.id.touchView);
        long now = SystemClock.uptimeMillis();
        // A down at x=10 followed by a move to x=100 starts a horizontal swipe. The cancel then
        // ends the gesture without an up event.
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 100, 10, 0));

        engine.addItem(engine.parseNotification(sbn(SPAM, 2, notification("Deal", "today"))));
        // Pause and resume let the screen reload. The second notification must appear, which shows
        // the interrupted swipe did not stop the list from updating.
        controller.pause().resume();
        idle(300);
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
