/*
 * Each mode carries a string sent as the value for the key mode, so MIN_5 gives the pair mode and
 * 5min. The constant order is the array order, so reordering the constants changes which mode each
 * array position means.
 */
package com.jalvavo.newcleaner.applock.library.lock.mode;

/**
 * Relock modes in the order of the lock_screen_mode_time array: after screen off, at once, after
 * 30 s, 1 min, 5 min, 10 min.
 */
public enum LockMode {
    SCREEN_OFF("screen_off"), IMMEDIATELY("immediately"), SEC_30("30s"), MIN_1("1min"), MIN_5("5min"), MIN_10("10min");

    private final String eventValue;

    LockMode(String eventValue) {
        this.eventValue = eventValue;
    }

    public static String getEventKey() {
        return "mode";
    }

    public String getEventValue() {
        return eventValue;
    }
}
