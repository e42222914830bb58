/*
 * Reacts to screen broadcasts by driving the shared MonitorImpl singleton. Screen-on and
 * user-present restart monitoring when LockPreferences reports locking open, then report the
 * screen as open. Screen-off closes monitoring and the lock UI process. Both screen events launch
 * LockScreenProtectActivity while "smart_lock_enable" is set, and screen-on may show a one-time
 * guide dialog that offers to turn it on. register and unregister pair through the registered
 * flag.
 */
package com.jalvavo.newcleaner.applock.library.lock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.UI.activity.NotificationDialogActivity;
import com.jalvavo.newcleaner.applock.library.lock.service.monitor.MonitorImpl;
import com.jalvavo.newcleaner.applock.library.window.LockPreferences;
import com.jalvavo.newcleaner.util.PreferenceHelper;
import com.jalvavo.newcleaner.smartLock.ui.LockScreenProtectActivity;

public class ScreenRecevier extends BroadcastReceiver {

    /**
     * True between register and unregister; register returns early while it is set, so the
     * receiver is never added twice.
     */
    private boolean registered = false;

    @Override
    public void onReceive(Context context, final Intent intent) {

        String action = intent.getAction();
        if (action.equals(Intent.ACTION_SCREEN_ON)) {

            Boolean smartLockEnable = (Boolean) PreferenceHelper.get("smart_lock_enable", false);
            if (smartLockEnable) {
                LockScreenProtectActivity.launch(context);
            }

            // Monitoring is reopened only when the lock feature is switched on, but onScreenOpen
            // below runs either way.
            if (LockPreferences.getInstance(context).isOpen()) {
                MonitorImpl.getIns().open();
            }

            MonitorImpl.getIns().onScreenOpen();


            // A stored 0 means no guide time was ever saved, so the dialog check is skipped
            // entirely.
            long openTime = (long) PreferenceHelper.get("feature_guide_open_time", 0L);
            if (openTime > 0) {

                // 30 * 60 * 60L * 1000 is 108,000,000 ms, or 30 hours, with the L keeping the
                // product in long arithmetic; the dialog also needs smart lock still off and the
                // shown-flag still unset.
                if (System.currentTimeMillis() - openTime > 30 * 60 * 60L * 1000
                        && !(boolean) PreferenceHelper.get("smart_lock_enable", false)
                        && !(boolean) PreferenceHelper.get("feature_guide_smart_dialog_enable", false)) {
                    notifyForSmartLock(context);
                    // Marking the dialog as shown right after posting it keeps later screen-on
                    // events from showing it again, whatever the user answers.
                    PreferenceHelper.put("feature_guide_smart_dialog_enable", true);
                }

            }


        } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
            Boolean smartLockEnable = (Boolean) PreferenceHelper.get("smart_lock_enable", false);
            if (smartLockEnable) {
                LockScreenProtectActivity.launch(context);
            }

            MonitorImpl.getIns().onScreenClose();

            // While the screen is dark, monitoring and its UI process are stopped; screen-on or
            // user-present reopens them.
            MonitorImpl.getIns().close();
            MonitorImpl.getIns().closeUiProcess();
            MonitorImpl.getIns().onScreenClose();

        } else if (action.equals(Intent.ACTION_USER_PRESENT)) {

            if (LockPreferences.getInstance(context).isOpen()) {
                MonitorImpl.getIns().open();
            }

            MonitorImpl.getIns().onScreenOpen();
        }


        // checkNewDay saves the new day as a side effect, so this branch fires at most once per
        // day.
        if (checkNewDay(context)) {

            Thread newDayWorker = new Thread() {
                public void run() {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            };
            newDayWorker.start();
        }

    }

    public boolean isRegistered() {
        return registered;
    }

    public void unregister(Context mContext) {
        if (mContext == null)
            return;
        mContext.unregisterReceiver(this);
        registered = false;
    }

    /**
     * Listens only for screen on and off; it does nothing for a null context or when already
     * registered.
     */
    public void register(Context mContext) {
        if (mContext == null || registered)
            return;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        mContext.registerReceiver(this, filter);
        registered = true;
    }

    /**
     * Days count whole UTC days since the epoch, e.g. 1,700,000,000,000 ms / 86,400,000 gives day
     * 19675; a day different from the stored one is saved and returns true, and later calls that
     * day return false.
     */
    private boolean checkNewDay(Context context) {
        boolean ret = false;
        long curDay = System.currentTimeMillis() / (1000 * 60 * 60 * 24);

        if (curDay != LockPreferences.getInstance(context).getLastCheckDay()) {
            ret = true;
        }

        if (ret) {
            LockPreferences.getInstance(context).setLastCheckDay(curDay);
        }

        return ret;
    }

    /**
     * Tapping the positive button sets "smart_lock_enable", which makes later screen events launch
     * LockScreenProtectActivity; the negative button leaves settings unchanged.
     */
    private void notifyForSmartLock(Context context) {

        NotificationDialogActivity.DialogBuilder builder = new NotificationDialogActivity.DialogBuilder(context);
        builder.setStyle(106)
                .setTitle(context.getString(R.string.guide_smartlock_title))
                .setContent(context.getString(R.string.guide_smartlock_content))
                .setPositiveText(context.getString(R.string.guide_smartlock_button))
                .setIconRes(R.drawable.ic_feature_guide_smartlock_icon)
                .setCallback(new NotificationDialogActivity.ButtonListener() {
                    @Override
                    public void onPositive() {
                        PreferenceHelper.put("smart_lock_enable", true);
                    }

                    @Override
                    public void onNegative() {

                    }
                })
                .show();
    }
}
