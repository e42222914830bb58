/*
 * Binding to the main looper in the constructor lets it be created on any thread.
 */
package com.jalvavo.newcleaner.virusengine;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs the listeners' callbacks on the main thread, in the order they were posted.
 */
public class ScanDeliveryHandler extends Handler {
    public ScanDeliveryHandler() {
        super(Looper.getMainLooper());
    }
}
