/*
 * init must run first to keep the application context. Temperatures come from the sticky battery
 * broadcast and are converted by the unit setting, and sumSizes turns JunkItem memory into MiB.
 */
package com.jalvavo.newcleaner.cpu;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.boost.JunkItem;
import com.jalvavo.newcleaner.util.PreferenceHelper;
import com.jalvavo.newcleaner.util.PrefKeys;

import java.util.List;

/**
 * The device temperature, read from the battery's last status broadcast, and its display in the
 * unit chosen in the settings ("temperture_unit_c": true Celsius, false, the default, Fahrenheit).
 */
public class CpuDataUtils {

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Whole degrees Celsius; 0 when no battery status has been broadcast yet.
     */
    public static int getTemperature() {
        if (appContext == null) {
            return 0;
        }
        // Registering a null receiver only returns the last sticky ACTION_BATTERY_CHANGED intent,
        // so nothing stays registered. The integer division below truncates, e.g. 367 tenths gives
        // 36.
        Intent battery = appContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return 0;
        }
        // tenths of a degree Celsius
        return battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10;
    }

    /**
     * The CPU cooler page takes the temperature read on its scan page in place of a sort mode.
     */
    public static int getDefaultSortMode() {
        return getTemperature();
    }

    private static boolean isCelsius() {
        return (Boolean) PreferenceHelper.get(PrefKeys.TEMPERATURE_UNIT_C, false);
    }

    /**
     * A Celsius value in the unit of the settings, e.g. 40 gives 104 in Fahrenheit.
     */
    public static int convertTemperature(int celsius) {
        // celsius * 9 is an integer, but the division by 5f is in floating point, so the fraction
        // survives until rounding: 37 gives 66.6 + 32 = 98.6, shown as 99.
        return isCelsius() ? celsius : Math.round(celsius * 9 / 5f + 32);
    }

    public static String getTemperatureUnit() {
        // Reads appContext without a check, so init must have run before this call.
        return appContext.getString(isCelsius() ? R.string.setting_temperture_unit_c : R.string.setting_temperture_unit_f);
    }

    /**
     * Memory of the given apps in MiB.
     */
    public static int sumSizes(List<JunkItem> items) {
        long total = 0;
        for (JunkItem item : items) {
            total += item.memorySize;
        }
        // Shifting by 20 divides by 1048576 and truncates: 3,000,000 bytes in total give 2.
        return (int) (total >> 20);
    }
}
