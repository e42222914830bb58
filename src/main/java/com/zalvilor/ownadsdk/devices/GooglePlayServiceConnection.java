/*
 * Passes the binder of a bound service from the connection callback to a waiting thread through a
 * blocking queue: onServiceConnected puts it in, and getConnectedBinder takes it out, blocking
 * until it arrives.
 */
package com.zalvilor.ownadsdk.devices;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class GooglePlayServiceConnection implements ServiceConnection {

    boolean bindRequested = false;
    private final BlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<IBinder>();


    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        try {
            binderQueue.put(service);
        } catch (InterruptedException localInterruptedException) {
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }


    // may only be called once; blocks until the service is connected
    public IBinder getConnectedBinder() throws InterruptedException {
        // bindRequested is set before take, so a second call throws IllegalStateException even if
        // the first was interrupted while waiting.
        if (this.bindRequested) {
            throw new IllegalStateException();
        }
        this.bindRequested = true;
        return this.binderQueue.take();
    }
}
