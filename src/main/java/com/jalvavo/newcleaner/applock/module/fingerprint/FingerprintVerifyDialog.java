/*
 * Shows a title-only dialog while a fingerprint helper listens. Verification starts in onResume
 * and stops in onPause. A success, or one of two specific errors, reports to the callback and
 * closes the dialog. The cancel button closes it without reporting.
 */
package com.jalvavo.newcleaner.applock.module.fingerprint;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.applock.library.fingerprint.FingerprintCallback;
import com.jalvavo.newcleaner.applock.library.fingerprint.FingerprintHelper;
import com.jalvavo.newcleaner.applock.library.fingerprint.FingerprintHelperFactory;

/**
 * Asks for a fingerprint once before fingerprint unlock is switched on.
 */
public class FingerprintVerifyDialog extends DialogFragment {

    public enum Scene { Setting }

    public interface VerifyCallback {
        void onVerifyResult(boolean success);
    }

    private Scene scene = Scene.Setting;
    private VerifyCallback verifyCallback;
    private FingerprintHelper helper;

    public void setScene(Scene scene) {
        this.scene = scene;
    }

    public void setVerifyCallback(VerifyCallback callback) {
        this.verifyCallback = callback;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Created here because onCreateDialog runs before onResume, which needs the helper; the
        // application context keeps the helper from holding the activity.
        helper = FingerprintHelperFactory.create(getContext().getApplicationContext(), new FingerprintCallback() {
            @Override
            public void onSucceeded() {
                report(true);
            }

            @Override
            public void onError(CharSequence message, int errorCode) {
                // Only codes -100 and 0 report a failure; any other error leaves the dialog open
                // and still listening.
                if (errorCode == -100 || errorCode == 0) report(false);
            }
        });
        return new AlertDialog.Builder(getContext())
                .setTitle(R.string.setting_enable_fingerprint_new)
                .setIcon(R.drawable.applock_ic_fingerprint)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private void report(boolean success) {
        if (verifyCallback != null) verifyCallback.onVerifyResult(success);
        // dismissAllowingStateLoss is used because the result may arrive after the state is saved;
        // isAdded skips the dismiss when the dialog is already gone.
        if (isAdded()) dismissAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();
        helper.startVerify(getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops listening whenever the dialog leaves the screen; onResume starts it again on
        // return.
        helper.stopVerify();
    }
}
