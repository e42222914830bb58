/*
 * Narrows close-system-dialogs broadcasts to the homekey reason and then calls two empty hooks in
 * order; subclasses override either hook.
 */
package com.jalvavo.newcleaner.applock.module.launch.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Told when the user presses Home (ACTION_CLOSE_SYSTEM_DIALOGS with reason "homekey").
 */
public abstract class HomeTabReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
                && "homekey".equals(intent.getStringExtra("reason"))) {
            onHomePressed();
            onHomeTabPressed();
        }
    }

    public void onHomePressed() {
    }

    public void onHomeTabPressed() {
    }
}
