/*
 * Order matters: moving or inserting a constant changes the ordinals that are passed on.
 */
package com.jalvavo.newcleaner.scan;

/**
 * The features whose flows end on the shared result page; the ordinal is what the page receives.
 */
public enum ScanType {
    CLEANER, BOOSTER, CPUCOOLER, ANTIVIRAS, NOTIFICATIONCLEANER
}
