/*
 * Shows a short toast when a re-lock broadcast arrives, telling the user when locked apps lock
 * again. onReceive first checks that the broadcast targets this package. findLockModeIndex then
 * matches the stored exit time against an integer resource array, and the resulting position picks
 * a label from a parallel string array. The className extra picks one of three message formats:
 * recents screen, uninstaller, or any other screen.
 */
package com.jalvavo.newcleaner.applock.module.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.Toast;

import com.jalvavo.basemodule.log.Logger;
import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.applock.library.window.LockPreferences;

public class ReLockAppsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.error("evan com.applock.RE_LOCK_APPS_RECEIVER");
        // Only handle broadcasts explicitly addressed to this app
        if (intent.getPackage() != null && context.getPackageName().equals(intent.getPackage()) && context.getPackageName().equals(intent.getComponent().getPackageName())) {
            // Position of the stored exit time in lock_screen_mode_time; when nothing matches it
            // equals that array's length.
            int lockModeIndex = findLockModeIndex(context);
            // Index 1, and an index past the end, produce no toast at all.
            if (lockModeIndex != 1 && lockModeIndex < context.getResources().getStringArray(R.array.lock_screen_mode_value).length) {
                boolean recentsLocked = false;
                boolean uninstallLocked = false;
                // className names the covered activity. Each flag is set by an exact string match,
                // so at most one of them is true, and a null extra leaves both false.
                String bottomActivityClass = intent.getStringExtra("className");
                if (bottomActivityClass != null) {
                    recentsLocked = bottomActivityClass.equals("com.android.systemui.recents.RecentsActivity");
                    if (bottomActivityClass.equals("com.android.packageinstaller.UninstallerActivity")) {
                        uninstallLocked = true;
                    }
                }
                String msg;
                // Mode 0 fills the format with the screen_off string instead of an array entry.
                // Any other index takes its label from lock_screen_mode_value, e.g. index 2 uses
                // the third entry.
                if (lockModeIndex == 0) {
                    if (recentsLocked) {
                        msg = context.getResources().getString(R.string.screen_recent_lock_text_format, context.getString(R.string.screen_off));
                    } else if (uninstallLocked) {
                        msg = context.getResources().getString(R.string.screen_uninstall_lock_text_format, context.getString(R.string.screen_off));
                    } else {
                        msg = context.getResources().getString(R.string.screen_lock_text_format, context.getString(R.string.screen_off));
                    }
                } else if (recentsLocked) {
                    msg = context.getResources().getString(R.string.screen_recent_lock_text_format, context.getResources().getStringArray(R.array.lock_screen_mode_value)[lockModeIndex]);
                } else if (uninstallLocked) {
                    msg = context.getResources().getString(R.string.screen_uninstall_lock_text_format, context.getResources().getStringArray(R.array.lock_screen_mode_value)[lockModeIndex]);
                } else {
                    msg = context.getResources().getString(R.string.screen_lock_text_format, context.getResources().getStringArray(R.array.lock_screen_mode_value)[lockModeIndex]);
                }
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Linear search that returns the first index whose value equals the stored exit time. If
     * lock_screen_mode_time is missing, the array stays empty and the result is 0, which onReceive
     * treats as the screen-off mode.
     */
    private int findLockModeIndex(Context context) {
        long mode = LockPreferences.getInstance(context.getApplicationContext()).getExitTime();
        int[] exitModes = new int[0];
        try {
            exitModes = context.getResources().getIntArray(R.array.lock_screen_mode_time);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        int index = 0;
        while (index < exitModes.length && mode != exitModes[index]) {
            index++;
        }
        return index;
    }
}
