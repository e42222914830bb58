/*
 * startVerify reports whether listening began, stopVerify ends it, and recordError stores an error
 * code without reporting it.
 */
package com.jalvavo.newcleaner.applock.library.fingerprint;

import android.content.Context;

/**
 * Listens for one fingerprint check at a time and reports to its FingerprintCallback.
 */
public interface FingerprintHelper {

    boolean startVerify(Context context);

    void stopVerify();

    void recordError(int errorCode);
}
