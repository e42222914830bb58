/*
 * Decides whether a scan may query the cloud. The outer strategy checks the active network on
 * every call. The nested default always says yes.
 */
package com.jalvavo.newcleaner.virusengine.schedule;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalvavo.newcleaner.virusengine.func_interface.IScanScheduleCallback;

/**
 * Asks the cloud only while the device has a connected network.
 */
public class ContextScanStrategy implements IScanScheduleCallback {
    private final Context context;

    public ContextScanStrategy(Context context) {
        // The application context is kept so the strategy does not hold on to an Activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public boolean isCloudAllowed() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and having no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A network that exists but is not yet connected still returns false.
        return info != null && info.isConnected();
    }

    /** Used while no strategy is set: the cloud is always asked. */
    public static class DefaultScheduleCallback implements IScanScheduleCallback {
        @Override
        public boolean isCloudAllowed() {
            return true;
        }
    }
}
