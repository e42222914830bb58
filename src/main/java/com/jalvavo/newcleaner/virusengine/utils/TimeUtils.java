/*
 * Formats the current local date so that the once-a-day checks can compare stored day strings.
 */
package com.jalvavo.newcleaner.virusengine.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the once-a-day checks store them.
 */
public class TimeUtils {

    /** Today's local date as yyyy-MM-dd, e.g. "2018-07-14". */
    public static String getTodayDate() {
        // A new formatter is made on every call, because SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }
}
