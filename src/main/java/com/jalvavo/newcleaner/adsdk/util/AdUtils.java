/*
 * Static helpers for ad gating: a connectivity check, a same-day clock window test driven by
 * "HH:mm" strings, and two allowance checks that return true whatever the state.
 */
package com.jalvavo.newcleaner.adsdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.util.Pair;

import com.jalvavo.basemodule.log.Logger;

import java.util.Calendar;
import java.util.TimeZone;

public class AdUtils {

    /**
     * Returns false when the service lookup throws, or when there is no active network or it is
     * not connected.
     */
    public static boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = mgr.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Compares now against today's start and end times in the default time zone, with both bounds
     * inclusive. Example: "09:30" to "18:00" gives true at 12:00 and false at 08:00. A window such
     * as "22:00" to "06:00" can never match, because it does not wrap past midnight.
     */
    public static boolean isInTimeWindow(String start, String end) {
        long currentTime = System.currentTimeMillis();
        Pair<Integer, Integer> startTimeWindow = parseTimeRange(start);
        Pair<Integer, Integer> endTimeWindow = parseTimeRange(end);

        if (startTimeWindow == null || endTimeWindow == null) {
            Logger.debug("ultra_adsdk", "时间字符串格式不标准，无法解析，认为不在时间间隔内, 返回false");
            return false;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getDefault());
        // One calendar is reused for both bounds; only hour, minute and second are overwritten, so
        // the date stays today.
        calendar.set(Calendar.HOUR_OF_DAY, startTimeWindow.first);
        calendar.set(Calendar.MINUTE, startTimeWindow.second);
        calendar.set(Calendar.SECOND, 0);
        if (currentTime < calendar.getTimeInMillis()) {
            Logger.debug("ultra_adsdk", "现在时间是 " + currentTime + ", 规定区间开始时间是 " + calendar.getTimeInMillis() + ", 返回false");
            return false;
        }
        calendar.set(Calendar.HOUR_OF_DAY, endTimeWindow.first);
        calendar.set(Calendar.MINUTE, endTimeWindow.second);
        calendar.set(Calendar.SECOND, 0);
        if (currentTime > calendar.getTimeInMillis()) {
            Logger.debug("ultra_adsdk", "现在时间是 " + currentTime + ", 规定区间开始时间是 " + calendar.getTimeInMillis() + ", 返回false");
            return false;
        }
        Logger.debug("ultra_adsdk", "在时间间隔内，返回true");
        return true;
    }

    /**
     * Splits on ':' and requires exactly two parts; a null or differently shaped string yields
     * null, while non-numeric parts throw NumberFormatException from Integer.valueOf.
     */
    private static Pair<Integer, Integer> parseTimeRange(String time) {
        if (time == null) return null;
        String[] split = time.split(":");
        if (split.length != 2) {
            Logger.debug("ultra_adsdk", "时间不标准，解析失败，时间字符串是: " + time);
            return null;
        }
        return new Pair<>(Integer.valueOf(split[0]), Integer.valueOf(split[1]));
    }

    public static boolean isAdAllowed() {
        return true;
    }

    public static boolean isAdAllowedNow() {
        return true;
    }
}
