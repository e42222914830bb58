/*
 * Reacts only to the close-system-dialogs broadcast whose reason extra is homekey; other reasons,
 * such as the recent-apps key, are ignored.
 */
package com.jalvavo.newcleaner.smartLock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvavo.basemodule.util.AppModeSwitch;

/**
 * Registered by the lock screen while it is started. The Home key leaves the lock screen without
 * finishing it, so the "lock screen shown" flag is cleared here.
 */
public class HomekeyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling equals on the constants keeps a null action or a missing extra from throwing.
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
                && "homekey".equals(intent.getStringExtra("reason"))) {
            AppModeSwitch.setActive(false);
        }
    }
}
