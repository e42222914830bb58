/*
 * onSuccess and onResult are entry points that forward to onSucceeded and onError. Subclasses must
 * implement onError and may override onSucceeded, which does nothing by default.
 */
package com.jalvavo.newcleaner.applock.library.fingerprint;

/**
 * Result of a fingerprint check. Error code -100 (cannot verify) and 0 (gave up) mean: fall back
 * to the PIN or pattern.
 */
public abstract class FingerprintCallback {

    public void onSuccess() {
        onSucceeded();
    }

    public void onSucceeded() {
    }

    public abstract void onError(CharSequence message, int errorCode);

    public void onResult(String message, int errorCode) {
        onError(message, errorCode);
    }
}
