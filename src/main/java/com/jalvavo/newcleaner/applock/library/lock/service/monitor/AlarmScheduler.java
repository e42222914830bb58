/*
 * Runs a repeating tick on its own background looper thread. schedule posts a task that reposts
 * itself every intervalMillis and calls the listener's onStart; cancel removes that task. The
 * listener must be set before the first tick fires. The scheduled flag stops repeated schedule
 * calls from stacking extra tasks.
 */
package com.jalvavo.newcleaner.applock.library.lock.service.monitor;

import android.os.Handler;
import android.os.HandlerThread;

import com.jalvavo.basemodule.log.Logger;

public class AlarmScheduler{


    public LockMonitor listener;
    private static AlarmScheduler instance;
    private HandlerThread alarmThread;

    private Handler handler;
    private AlarmTask alarmTask;
    private long intervalMillis = 0;
    private boolean scheduled = false;

    public static synchronized AlarmScheduler getInstance() {
        if (instance == null) {
            instance = new AlarmScheduler();
        }
        return instance;
    }

    public AlarmScheduler() {
        initThread();
    }

    private void initThread() {
        alarmThread = new HandlerThread("applock_alarm");
        alarmThread.start();
        handler = new Handler(alarmThread.getLooper());
        alarmTask = new AlarmTask();
    }

    public void cancel() {
        this.handler.removeCallbacks(this.alarmTask);
        this.scheduled = false;
    }

    public void schedule(long intervalMillis) {
        Logger.forTag("applock").error("===invoke");
        this.intervalMillis = intervalMillis;
        // A second call while scheduled only updates the interval, which the running task uses at
        // its next repost.
        if (!scheduled) {
            if (!alarmThread.isAlive()) {
                initThread();
            }
            this.handler.postDelayed(this.alarmTask,this.intervalMillis);
            scheduled = true;
        }

    }
    class AlarmTask implements Runnable {
        public void run() {
            // A zero interval or a cleared scheduled flag ends the cycle here without reposting.
            if (intervalMillis == 0 || !scheduled) {
                return;
            }
            handler.postDelayed(this, intervalMillis);
            listener.onStart();
        }
    }

}
