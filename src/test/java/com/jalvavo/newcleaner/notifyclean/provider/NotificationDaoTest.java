/*
 * Tests NotificationDao, which stores per-app post times and counts. shouldNotify reports an app
 * once at least getMaxCount posts fall within getTimeWindow, and only when the last prompt is
 * older than getNotifyInterval. setUp puts the last prompt just past that interval so the interval
 * check is open, and each test then adds posts at set times.
 */
package com.jalvavo.newcleaner.notifyclean.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jalvavo.newcleaner.notifyclean.util.NotifyCleanChecker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The per-app records behind the noisy-app prompt. */
@RunWith(RobolectricTestRunner.class)
public class NotificationDaoTest {
    private static final String PKG = "com.example.noisy";
    private Context context;
    private NotificationDao dao;
    private long now;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        dao = new NotificationDao(context);
        now = System.currentTimeMillis();
        NotifyCleanChecker.setLastNotifyTime(context, now - NotifyCleanChecker.getNotifyInterval(context) - 1);
    }

    /**
     * Saves count posts one millisecond apart, the first firstAgo ms before now; each save must
     * return true, meaning it was new.
     */
    private void record(int count, long firstAgo) {
        for (int i = 0; i < count; i++) {
            assertTrue(dao.saveTimeRecord(PKG, now - firstAgo + i));
        }
    }

    @Test
    public void promptsOnlyWhenEnoughPostsFallInTheWindow() {
        int max = NotifyCleanChecker.getMaxCount(context);
        long window = NotifyCleanChecker.getTimeWindow(context);
        // max - 1 posts fall short of the limit, and saving a post time that is already stored
        // returns false instead of adding a record.
        record(max - 1, 1000);
        assertFalse(dao.shouldNotify(context, PKG));
        assertFalse("the same post is recorded once", dao.saveTimeRecord(PKG, now - 1000));

        // The one extra post brings the count to max inside the window, so shouldNotify turns
        // true.
        record(1, 10);
        assertTrue(dao.shouldNotify(context, PKG));

        // The oldest of the newest max posts is outside the window for another app.
        String slow = PKG + ".slow";
        // The slow app gets max posts too, but its first falls one millisecond outside the window,
        // so only max - 1 are inside it.
        assertTrue(dao.saveTimeRecord(slow, now - window - 1));
        for (int i = 1; i < max; i++) dao.saveTimeRecord(slow, now - i);
        assertFalse(dao.shouldNotify(context, slow));

        // No second prompt inside the interval.
        NotifyCleanChecker.setLastNotifyTime(context, now);
        assertFalse(dao.shouldNotify(context, PKG));
    }

    @Test
    public void countsPerAppAndForgetsRemovedApps() {
        // Two increments give a count of 2; removePkg clears both the count and the time records,
        // so the same post time can be saved again.
        dao.increaseCount(PKG, now);
        dao.increaseCount(PKG, now);
        assertEquals(2, dao.queryPkgCount(PKG));
        dao.saveTimeRecord(PKG, now);
        dao.removePkg(PKG);
        assertEquals(0, dao.queryPkgCount(PKG));
        assertTrue(dao.saveTimeRecord(PKG, now));
    }
}
