/*
 * Maps a service icon number to one of seven drawables by testing fixed sets of numbers in order,
 * falling back to x_wea.
 */
package com.jalvavo.newcleaner.smartLock.weather;

import com.jalvavo.newcleaner.R;

/**
 * The picture for a weather icon number of the service (1-44).
 */
public class WeatherIcons {

    public static int getIconRes(int icon) {
        // Example: 7 gives cloudy, 33 gives night, and 0 or 45 match no set and return x_wea; &&
        // binds tighter than ||, so each range test stays whole.
        if (icon >= 1 && icon <= 5 || icon == 30) {
            return R.drawable.wea_sunny;
        } else if (icon >= 6 && icon <= 8 || icon == 11 || icon == 32 || icon >= 35 && icon <= 38) {
            return R.drawable.wea_cloudy;
        } else if (icon >= 12 && icon <= 14 || icon == 18 || icon == 26 || icon == 39 || icon == 40) {
            return R.drawable.wea_rain;
        } else if (icon >= 15 && icon <= 17 || icon == 41 || icon == 42) {
            return R.drawable.wea_storm;
        } else if (icon >= 19 && icon <= 25 || icon == 29 || icon == 31 || icon == 43 || icon == 44) {
            return R.drawable.wea_snow;
        } else if (icon == 33 || icon == 34) {
            return R.drawable.wea_night;
        }
        return R.drawable.x_wea;
    }
}
