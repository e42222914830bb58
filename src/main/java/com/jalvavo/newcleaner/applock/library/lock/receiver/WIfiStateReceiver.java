package com.jalvavo.newcleaner.applock.library.lock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import com.jalvavo.newcleaner.applock.common.PasswordManager;
import com.jalvavo.newcleaner.applock.library.window.LockPreferences;

/**
 * Wi-Fi lock: when Wi-Fi is switched on while the lock is set, asks for the code
 * (UnlockActivity switches it off and back on after the unlock). The wifi state flag marks the
 * switch-on that follows an unlock, which is let through once.
 */
public class WIfiStateReceiver extends BroadcastReceiver {

    private boolean registered;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The sticky state delivered on registering is no switch-on.
        if (isInitialStickyBroadcast()) return;
        if (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1) != WifiManager.WIFI_STATE_ENABLED) return;
        LockPreferences preferences = LockPreferences.getInstance(context);
        if (preferences.isWifiState()) {
            preferences.setWifiState(false);
            return;
        }
        if (preferences.isOpen() && preferences.isWifiLock() && PasswordManager.getInstance(context).havePwd()) {
            RadioLockLauncher.start(context, "wifi_turing_on", "wifi_send");
        }
    }

    public void register(Context context) {
        if (registered) return;
        context.registerReceiver(this, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
        registered = true;
    }

    public void unregister(Context context) {
        if (!registered) return;
        context.unregisterReceiver(this);
        registered = false;
    }
}
