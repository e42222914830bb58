/*
 * Values are stored by ordinal, so reordering them changes what saved sources mean.
 */
package com.jalvavo.newcleaner.applock.common.analytics;

/**
 * Where the user opened app lock from. The ordinal is stored as the launch source
 * (CleanPreferences).
 */
public enum AnalyticsSource {
    GUIDE, MAIN, SENSITIVE_DIALOG
}
