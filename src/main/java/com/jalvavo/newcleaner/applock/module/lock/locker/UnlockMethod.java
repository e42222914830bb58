/*
 * The ways an unlock can succeed: pattern, PIN or fingerprint.
 */
package com.jalvavo.newcleaner.applock.module.lock.locker;

/**
 * How an unlock was done.
 */
public enum UnlockMethod {
    Pattern, Pin, FingerPrint
}
