/*
 * Puts the system's manage-space entry behind the app lock. With no password set, it goes straight
 * to the app's system settings page. Otherwise it opens the PIN or pattern unlock screen and waits
 * on the EventBus for a LockEvent telling it to proceed or close.
 */
package com.jalvavo.newcleaner.applock.module.setting.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.jalvavo.newcleaner.applock.common.PasswordManager;
import com.jalvavo.newcleaner.applock.library.window.LockPreferences;
import com.jalvavo.newcleaner.applock.module.event.LockEvent;
import com.jalvavo.newcleaner.applock.module.lock.locker.activity.PatternUnlockActivity;
import com.jalvavo.newcleaner.applock.module.lock.locker.activity.PinUnlockActivity;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * The system's "manage space" screen of this app (android:manageSpaceActivity): clearing the app's
 * data would drop the lock, so the code is asked first. Unlocked (LockEvent 5) it opens the app's
 * system settings; backed out (LockEvent 4) it closes.
 */
public class ManageSpaceActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!PasswordManager.getInstance(this).havePwd()) {
            openAppSettings();
            return;
        }
        // Registered before the unlock screen starts, so its result event cannot be missed; the
        // no-password path never registers.
        EventBus.getDefault().register(this);
        Class<?> screen = LockPreferences.getInstance(this).isPinUnlock() ? PinUnlockActivity.class : PatternUnlockActivity.class;
        Intent intent = new Intent(this, screen);
        intent.putExtra("from", "ManageSpaceActivity");
        startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onLockEvent(LockEvent event) {
        // Other event types are ignored, and the screen keeps waiting.
        if (event.getType() == 5) {
            openAppSettings();
        } else if (event.getType() == 4) {
            finish();
        }
    }

    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
        // NEW_TASK puts settings in a task of its own; finishing here means back does not return
        // to this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }
}
