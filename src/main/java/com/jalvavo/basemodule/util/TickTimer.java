package com.jalvavo.basemodule.util;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * Tick timer.
 *
 */

public abstract class TickTimer {
    private static final int MSG_TICK = 1;

    private boolean cancelled = false;
    private final long millisInFuture;
    private final long countDownInterval;
    private long stopTimeMillis;

    /**
     * A Handler made without a Looper binds to the constructing thread's looper, so the timer must
     * be built on a looper thread, where onTick() and onFinish() then run.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            synchronized (TickTimer.this) {
                if (!cancelled) {
                    // elapsedRealtime() is immune to wall-clock changes, so the countdown survives
                    // time adjustments.
                    final long millisLeft = TickTimer.this.stopTimeMillis - SystemClock.elapsedRealtime();

                    if (millisLeft <= 0) {
                        TickTimer.this.onFinish();

                    } else if (millisLeft < TickTimer.this.countDownInterval) {
                        // no tick, just delay until done
                        sendMessageDelayed(obtainMessage(MSG_TICK), millisLeft);

                    } else {
                        final long lastTickStart = SystemClock.elapsedRealtime();
                        TickTimer.this.onTick(millisLeft);

                        // take into account user's onTick taking time to execute
                        long delay = lastTickStart + TickTimer.this.countDownInterval - SystemClock.elapsedRealtime();

                        // special case: user's onTick took more than interval to
                        // complete, skip to next interval
                        while (delay < 0) delay += TickTimer.this.countDownInterval;

                        sendMessageDelayed(obtainMessage(MSG_TICK), delay);
                    }
                }
            }
        }
    };

    /**
     * Constructor
     *
     * @param millisInFuture The number of millis in the future from the call
     *                        to {@link #start()} until the countdown is done and onFinish()
     *                        is called.
     * @param countDownInterval The interval along the way to receive onTick() callbacks.
     */
    public TickTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    /**
     * Callback fired on regular interval.
     *
     * @param millisUntilFinished The number of millis until the timer is done.
     */
    public abstract void onTick(long millisUntilFinished);

    /**
     * Callback fired when the time is up.
     */
    public abstract void onFinish();

    /**
     * Cancel next schedule.
     */
    public final synchronized void cancel() {
        // The flag covers a message already being handled; removeMessages() covers those still
        // queued.
        this.cancelled = true;
        this.handler.removeMessages(MSG_TICK);
    }

    /**
     * Start the timer.
     *
     * @return the self instance of this timer object.
     */
    public final synchronized TickTimer start() {
        this.cancelled = false;
        // A zero or negative duration finishes synchronously with no onTick().
        if (millisInFuture <= 0) {
            onFinish();
            return this;
        }

        this.stopTimeMillis = SystemClock.elapsedRealtime() + millisInFuture;
        // The first message is sent with no delay, so the first onTick() follows start() almost at
        // once with the full remaining time.
        this.handler.sendMessage(this.handler.obtainMessage(MSG_TICK));
        return this;
    }
}
