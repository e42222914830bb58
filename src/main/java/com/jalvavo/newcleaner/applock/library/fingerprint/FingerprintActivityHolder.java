/*
 * FingerprintActivity sets this in onCreate and clears it in onDestroy only while it still holds
 * that instance.
 */
package com.jalvavo.newcleaner.applock.library.fingerprint;

import android.app.Activity;

/**
 * The FingerprintActivity on screen, if any.
 */
public class FingerprintActivityHolder {
    public static Activity activity;
}
