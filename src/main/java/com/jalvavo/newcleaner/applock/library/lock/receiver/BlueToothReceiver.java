/*
 * Starts the lock through RadioLockLauncher when Bluetooth is switched on, guarded by
 * LockPreferences flags and a saved password. One instance registers itself at runtime through
 * register and unregister.
 */
package com.jalvavo.newcleaner.applock.library.lock.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.jalvavo.newcleaner.applock.common.PasswordManager;
import com.jalvavo.newcleaner.applock.library.window.LockPreferences;

/**
 * Bluetooth lock, as WIfiStateReceiver for Wi-Fi.
 */
public class BlueToothReceiver extends BroadcastReceiver {

    private boolean registered;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the switched-on state counts; a missing extra reads as -1 and is ignored.
        if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) != BluetoothAdapter.STATE_ON) return;
        LockPreferences preferences = LockPreferences.getInstance(context);
        // A set BlueToothState flag skips exactly one switch-on: it is cleared here and no lock is
        // shown.
        if (preferences.isBlueToothState()) {
            preferences.setBlueToothState(false);
            return;
        }
        // All three must hold: the lock is open, Bluetooth locking is on, and a password exists.
        if (preferences.isOpen() && preferences.isBlueToothLock() && PasswordManager.getInstance(context).havePwd()) {
            RadioLockLauncher.start(context, "blue_tooth_turing_on", "blue_tooth_send");
        }
    }

    public void register(Context context) {
        // The flag makes repeated register calls harmless. It also keeps unregister from calling
        // unregisterReceiver on a receiver that was never registered, which would throw
        // IllegalArgumentException.
        if (registered) return;
        context.registerReceiver(this, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        registered = true;
    }

    public void unregister(Context context) {
        if (!registered) return;
        context.unregisterReceiver(this);
        registered = false;
    }
}
