/*
 * Answers three questions, each stricter than the last: is there a sensor, is a finger enrolled,
 * and is fingerprint unlock usable now. Android's sensor always takes precedence over Samsung
 * Pass.
 */
package com.jalvavo.newcleaner.applock.library.fingerprint;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

import com.jalvavo.newcleaner.applock.config.AppLockSettings;

/**
 * Whether fingerprint unlock can be offered: Android's sensor, else Samsung Pass.
 */
public class FingerprintChecker {

    static boolean hasAndroidSensor(Context context) {
        // FingerprintManager exists from API 23. Below that, and on any exception or a missing
        // service, the answer is false.
        if (Build.VERSION.SDK_INT < 23) return false;
        try {
            FingerprintManager manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
            return manager != null && manager.isHardwareDetected();
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isSupported(Context context) {
        return hasAndroidSensor(context) || SamsungFingerPrintCondition.isFingerPrintDetected(context);
    }

    public static boolean hasEnrolledFingerprints(Context context) {
        // When an Android sensor exists, its answer is final; Samsung Pass is asked only on
        // devices without one.
        if (hasAndroidSensor(context)) {
            try {
                return ((FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE)).hasEnrolledFingerprints();
            } catch (Exception e) {
                return false;
            }
        }
        return SamsungFingerPrintCondition.isFingerPrintUsable(context);
    }

    /** Supported, a finger enrolled, and fingerprint unlock switched on in the settings. */
    public static boolean isAvailable(Context context) {
        // Short-circuits in this order, so the settings are read only when the device can verify
        // an enrolled finger.
        return isSupported(context) && hasEnrolledFingerprints(context)
                && AppLockSettings.getInstance(context).isFingerprintEnabled();
    }
}
