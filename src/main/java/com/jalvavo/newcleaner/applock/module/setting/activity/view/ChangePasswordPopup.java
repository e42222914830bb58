/*
 * Turns a choice in a single-choice AlertDialog into an empty message on the caller's Handler, so
 * the code that handles the change runs on that Handler's thread.
 */
package com.jalvavo.newcleaner.applock.module.setting.activity.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.applock.library.window.LockPreferences;

/**
 * Asks whether the new code is a pattern or a PIN and sends message 1001 (pattern) or 1002 (PIN)
 * to the handler. The current type is preselected.
 */
public class ChangePasswordPopup {

    public static final int MSG_PATTERN = 1001;
    public static final int MSG_PIN = 1002;

    private final Activity activity;
    private final Handler handler;
    private final int passwordType;

    public ChangePasswordPopup(Activity activity, Handler handler, int passwordType) {
        this.activity = activity;
        this.handler = handler;
        this.passwordType = passwordType;
    }

    public void showAt(View anchor) {
        String[] items = {activity.getString(R.string.pattern), activity.getString(R.string.pin)};
        // Index 1 is PIN and index 0 is pattern, matching the order of items; any type other than
        // UNLOCK_TYPE_PIN preselects pattern.
        int checked = passwordType == LockPreferences.UNLOCK_TYPE_PIN ? 1 : 0;
        new AlertDialog.Builder(activity)
                .setTitle(R.string.applock_change_password)
                .setSingleChoiceItems(items, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Tapping either item, even the preselected one, sends its message and
                        // closes the dialog; cancel sends nothing.
                        handler.sendEmptyMessage(which == 0 ? MSG_PATTERN : MSG_PIN);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
