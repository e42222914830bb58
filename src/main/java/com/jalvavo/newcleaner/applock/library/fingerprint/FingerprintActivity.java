/*
 * Runs fingerprint matching only while this activity is resumed, and relays each outcome as a
 * local broadcast. onCreate records the activity in FingerprintActivityHolder, listens for
 * "close_finger_print_activity" and builds the helper with a callback. onResume starts verifying
 * and onPause stops it, so matching pauses whenever the screen leaves the foreground.
 */
package com.jalvavo.newcleaner.applock.library.fingerprint;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Invisible screen that listens for a fingerprint while the lock window is up (a window cannot) and
 * broadcasts the result to it inside the app (LocalBroadcastManager): "finger_check_success" or
 * "finger_check_failed" (extras msg, code).
 */
public class FingerprintActivity extends Activity {

    private FingerprintHelper helper;

    /**
     * Lets other code close this screen by sending "close_finger_print_activity". It is registered
     * in onCreate and unregistered in onDestroy, so those two calls must stay paired.
     */
    private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FingerprintActivityHolder.activity = this;
        registerReceiver(closeReceiver, new IntentFilter("close_finger_print_activity"));
        helper = FingerprintHelperFactory.create(getApplicationContext(), new FingerprintCallback() {
            @Override
            public void onSucceeded() {
                send(new Intent("finger_check_success"));
                finish();
            }

            @Override
            public void onError(CharSequence message, int errorCode) {
                Intent intent = new Intent("finger_check_failed");
                intent.putExtra("msg", message == null ? "" : message.toString());
                intent.putExtra("code", errorCode);
                send(intent);
                // Only codes -100 and 0 close the screen. For any other code the failure is still
                // broadcast, but the activity stays open.
                if (errorCode == -100 || errorCode == 0) finish();
            }
        });
    }

    private void send(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        helper.startVerify(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        helper.stopVerify();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(closeReceiver);
        // Clears the holder only if it still points here, so a newer instance that registered
        // itself meanwhile is not dropped.
        if (FingerprintActivityHolder.activity == this) FingerprintActivityHolder.activity = null;
    }
}
