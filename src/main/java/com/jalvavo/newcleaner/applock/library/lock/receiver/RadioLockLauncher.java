/*
 * Picks the PIN or pattern unlock activity from the stored unlock type and starts it, passing the
 * caller's package and origin tags as the extras pkgname and from.
 */
package com.jalvavo.newcleaner.applock.library.lock.receiver;

import android.content.Context;
import android.content.Intent;

import com.jalvavo.newcleaner.applock.library.window.LockPreferences;
import com.jalvavo.newcleaner.applock.module.lock.locker.activity.PatternUnlockActivity;
import com.jalvavo.newcleaner.applock.module.lock.locker.activity.PinUnlockActivity;

/**
 * Opens the in-app unlock screen of the current unlock type for the Wi-Fi or Bluetooth lock.
 */
class RadioLockLauncher {

    static void start(Context context, String pkgName, String from) {
        Class<?> screen = LockPreferences.getInstance(context).isPinUnlock() ? PinUnlockActivity.class : PatternUnlockActivity.class;
        Intent intent = new Intent(context, screen);
        // NEW_TASK is required because callers such as WIfiStateReceiver start the activity from a
        // non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("pkgname", pkgName);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }
}
