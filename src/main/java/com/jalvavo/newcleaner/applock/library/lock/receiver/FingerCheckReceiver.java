/*
 * Turns the two fingerprint result broadcasts into callbacks: the success action calls
 * onFingerSuccess, the failure action passes its msg and code extras to onFingerResult, and any
 * other action is ignored.
 */
package com.jalvavo.newcleaner.applock.library.lock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives FingerprintActivity's result broadcasts.
 */
public abstract class FingerCheckReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("finger_check_success".equals(intent.getAction())) {
            onFingerSuccess();
        } else if ("finger_check_failed".equals(intent.getAction())) {
            // A missing msg extra arrives as null and a missing code as 0.
            onFingerResult(intent.getStringExtra("msg"), intent.getIntExtra("code", 0));
        }
    }

    public abstract void onFingerSuccess();

    public abstract void onFingerResult(String message, int code);
}
