/*
 * Thin wrappers over the Wi-Fi and Bluetooth system calls, plus an icon lookup that falls back to
 * the default activity icon.
 */
package com.jalvavo.newcleaner.applock.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;

/**
 * Switches Wi-Fi and Bluetooth, and looks up app icons.
 */
public class RadioToggleUtil {

    public static void setWifiEnabled(Context context, boolean enabled) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Does nothing when the service is missing, and the outcome of the request is not
        // returned.
        if (wifi != null) wifi.setWifiEnabled(enabled);
    }

    public static void setBluetoothEnabled(boolean enabled) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A device without Bluetooth has no default adapter, so the call then does nothing.
        if (adapter == null) return;
        if (enabled) adapter.enable(); else adapter.disable();
    }

    public static Drawable getAppIcon(Context context, String pkgName) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getApplicationIcon(pkgName);
        } catch (PackageManager.NameNotFoundException e) {
            // A package that is not installed gets the system's default activity icon, so this
            // case does not return null.
            return pm.getDefaultActivityIcon();
        }
    }
}
