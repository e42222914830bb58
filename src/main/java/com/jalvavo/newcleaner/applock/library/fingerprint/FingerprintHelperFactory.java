/*
 * Chooses by FingerprintChecker.hasAndroidSensor alone. True gives AndroidFingerprintHelper;
 * anything else gives SamsungFingerPrintVerifier without first checking for Samsung support.
 */
package com.jalvavo.newcleaner.applock.library.fingerprint;

import android.content.Context;

/**
 * Picks the fingerprint helper of this device.
 */
public class FingerprintHelperFactory {

    public static FingerprintHelper create(Context context, FingerprintCallback callback) {
        if (FingerprintChecker.hasAndroidSensor(context)) {
            return new AndroidFingerprintHelper(context, callback);
        }
        return new SamsungFingerPrintVerifier(context, callback);
    }
}
