/*
 * Robolectric tests that drive the ad request queue through `RequestScheduler.requestExecutor` and
 * the shared `RequestScheduler` singleton, using `AdRequest` objects whose task runs a test
 * lambda. A request's failure is posted to the main looper by `failLater` and only reaches the
 * scheduler when `idleMainLooper` drains that looper, so each retry test alternates idling and
 * sleeping. The executor and singleton persist across tests, so the pause test removes its own
 * pool entry and resumes the scheduler in a `finally` block.
 */
package com.jalvavo.newcleaner.adsdk.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The ad request queue: priority order, retries and the request pool.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestSchedulerTest {

    /**
     * Wraps `body` in an `AdRequestCallback` whose `execute` runs it, so each test decides what a
     * request does and how it ends.
     */
    private static AdRequest request(String key, AdRequest.Priority priority, final Runnable body) {
        AdRequest request = new AdRequest(key);
        request.setPriority(priority);
        request.setTask(new AdRequestCallback() {
            @Override
            public void execute() {
                body.run();
            }
        });
        return request;
    }

    /** Ads load on the main thread, so a request's result comes back there, after submit. */
    private static void failLater(final AdRequest request, final int code) {
        // Posting instead of calling `onFailed` inline means the failure lands after `execute` has
        // returned, and only once the main looper is idled.
        new Handler(Looper.getMainLooper()).post(() -> request.getTask().onFailed(code));
    }

    private static void idleMainLooper() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        // The short sleep gives executor threads time to pick up work resubmitted by a retry
        // before the next idle pass.
        Thread.sleep(10);
    }

    @Test
    public void waitingRequestsRunHighestPriorityFirst() throws Exception {
        final CountDownLatch release = new CountDownLatch(1);
        final CountDownLatch done = new CountDownLatch(3);
        final List<String> order = Collections.synchronizedList(new ArrayList<String>());
        // This task holds the executor until `release` opens, so the three requests that follow
        // wait in its queue and the queue's ordering, not submission order, decides which runs
        // first.
        RequestScheduler.requestExecutor.execute(request("block", AdRequest.Priority.HIGH, () -> {
            try {
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
        }).getTask());
        // Submitted as LOW, IMMEDIATE, HIGH, so a first-in-first-out queue would fail the order
        // check below.
        for (final AdRequest.Priority p : new AdRequest.Priority[]{AdRequest.Priority.LOW,
                AdRequest.Priority.IMMEDIATE, AdRequest.Priority.HIGH}) {
            RequestScheduler.requestExecutor.execute(request("order" + p, p, () -> {
                order.add(p.name());
                done.countDown();
            }).getTask());
        }
        release.countDown();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(List.of("IMMEDIATE", "HIGH", "LOW"), order);
    }

    @Test
    public void failedRequestIsRetriedTwiceThenLeavesThePool() throws Exception {
        final AtomicInteger runs = new AtomicInteger();
        final CountDownLatch threeRuns = new CountDownLatch(3);
        final AdRequest[] holder = new AdRequest[1];
        // The one-element array lets the lambda reach the request it belongs to, which does not
        // exist yet when the lambda is written.
        holder[0] = request("retry", AdRequest.Priority.IMMEDIATE, () -> {
            runs.incrementAndGet();
            threeRuns.countDown();
            // Every run fails with code 2, so each attempt goes down the retry path.
            failLater(holder[0], 2);
        });
        RequestScheduler.getInstance().submit(holder[0]);
        // Idles until three runs are seen, giving up after 300 rounds so a stuck retry cannot hang
        // the run.
        for (int i = 0; i < 300 && threeRuns.getCount() > 0; i++) idleMainLooper();
        // Thirty more rounds give a fourth run the chance to appear, so the exact count of 3 below
        // also proves retrying stopped.
        for (int i = 0; i < 30; i++) idleMainLooper();
        assertEquals(3, runs.get());
        // The request started as IMMEDIATE, so this checks that retrying left it at LOW.
        assertEquals(AdRequest.Priority.LOW, holder[0].getPriority());
        assertNull(RequestScheduler.getInstance().getRequest("retry"));
    }

    @Test
    public void cancelledRequestIsNotRetried() throws Exception {
        final AtomicInteger runs = new AtomicInteger();
        final AdRequest[] holder = new AdRequest[1];
        holder[0] = request("cancel", AdRequest.Priority.IMMEDIATE, () -> {
            runs.incrementAndGet();
            // Code -1 is the failure this test treats as a cancellation, which must not be
            // retried.
            failLater(holder[0], -1);
        });
        RequestScheduler.getInstance().submit(holder[0]);
        for (int i = 0; i < 50; i++) idleMainLooper();
        assertEquals(1, runs.get());
        assertNull(RequestScheduler.getInstance().getRequest("cancel"));
    }

    @Test
    public void finishingAnOldRequestKeepsItsReplacementInThePool() {
        RequestScheduler scheduler = RequestScheduler.getInstance();
        // While paused, submitted requests stay pending, so the test alone decides when each one
        // finishes.
        scheduler.pause();
        try {
            AdRequest old = request("replace", AdRequest.Priority.HIGH, () -> { });
            AdRequest newer = request("replace", AdRequest.Priority.HIGH, () -> { });
            scheduler.submit(old);
            scheduler.submit(newer);
            // A second submit under the same key marks the earlier request cancelled.
            assertTrue(old.isCancelled());
            // Finishing the superseded request must not evict the newer entry stored under the
            // same key.
            old.getTask().onSuccess();
            assertSame(newer, scheduler.getRequest("replace"));
        } finally {
            // Cleanup runs even on failure, because the cache and the paused state belong to the
            // singleton that later tests share.
            scheduler.getRequestCache().remove("replace");
            scheduler.resume();
        }
    }
}
