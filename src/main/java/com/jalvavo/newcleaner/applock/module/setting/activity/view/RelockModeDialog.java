/*
 * Shows the relock modes from the string array lock_screen_mode_value as a one-tap, single-choice
 * dialog and reports the tap to a LockModeListener. Set the checked index and the listener before
 * calling show(), because show() reads both when it builds the dialog.
 */
package com.jalvavo.newcleaner.applock.module.setting.activity.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.jalvavo.newcleaner.R;

/**
 * Single-choice list of the relock modes (lock_screen_mode_value).
 */
public class RelockModeDialog {

    private final Activity activity;
    /**
     * Row that is checked when the dialog opens; stays 0, the first mode, unless it is set.
     */
    private int selectedIndex;
    private LockModeListener listener;

    public RelockModeDialog(Activity activity) {
        this.activity = activity;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public void setListener(LockModeListener listener) {
        this.listener = listener;
    }

    public void show() {
        final String[] modes = activity.getResources().getStringArray(R.array.lock_screen_mode_value);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.applock_relock_title)
                .setSingleChoiceItems(modes, selectedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the row index, so modes[which] is that row's label; with a null
                        // listener the tap only closes the dialog. Cancel closes it with no
                        // callback.
                        if (listener != null) listener.onModeSelected(which, modes[which]);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
