/*
 * Callback interface through which RelockModeDialog reports the mode the user tapped.
 */
package com.jalvavo.newcleaner.applock.module.setting.activity.view;

/**
 * Told which relock mode was picked: its index in lock_screen_mode_time and its label.
 */
public interface LockModeListener {
    void onModeSelected(int position, String mode);
}
