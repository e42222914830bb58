/*
 * Compile-time constants; isDebug mirrors DEBUG, so both are false in this build.
 */
package com.jalvavo.basemodule.util;

/**
 * Build-wide switches. DEBUG turns on logging and the shorter debug intervals.
 */
public class AppConfig {
    public static final boolean DEBUG = false;
    public static final boolean isDebug = DEBUG;
}
