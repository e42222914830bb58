/*
 * Wraps FingerprintManager.authenticate and turns its three callbacks into FingerprintCallback
 * calls. Plain failures are counted in an ErrorCounter that stopVerify clears. Each startVerify
 * makes a new CancellationSignal, and stopVerify cancels it, which ends the listening.
 */
package com.jalvavo.newcleaner.applock.library.fingerprint;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

/**
 * Fingerprint check through Android's FingerprintManager.
 */
@TargetApi(23)
public class AndroidFingerprintHelper implements FingerprintHelper {

    private final FingerprintManager manager;
    private final FingerprintCallback callback;
    private final ErrorCounter errorCounter = new ErrorCounter();
    private CancellationSignal cancellationSignal;

    public AndroidFingerprintHelper(Context context, FingerprintCallback callback) {
        this.manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        this.callback = callback;
    }

    @Override
    public boolean startVerify(Context context) {
        try {
            cancellationSignal = new CancellationSignal();
            manager.authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    errorCounter.reset();
                    callback.onSuccess();
                }

                @Override
                public void onAuthenticationFailed() {
                    errorCounter.increment();
                    // Until MAX_TRIES the code sent is the running failure count. The third
                    // failure sends 3, and the fifth sends 0, the give-up code that makes
                    // FingerprintActivity finish.
                    callback.onError("", errorCounter.isTryCountExceed() ? 0 : errorCounter.getCount());
                }

                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    errorCounter.recordError(errorCode);
                    // Cancelling comes from stopVerify, so it is not reported. Any other error is
                    // sent with code 0.
                    if (errorCode != FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                        callback.onError(errString, 0);
                    }
                }
            }, null);
            return true;
        } catch (Exception e) {
            // Any failure to start listening is reported with -100, the cannot-verify code, and
            // startVerify then returns false.
            callback.onError(e.getMessage(), -100);
            return false;
        }
    }

    @Override
    public void stopVerify() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
        // Leaves the stored last error code as it is; only the try count starts over.
        errorCounter.reset();
    }

    @Override
    public void recordError(int errorCode) {
        errorCounter.recordError(errorCode);
    }
}
