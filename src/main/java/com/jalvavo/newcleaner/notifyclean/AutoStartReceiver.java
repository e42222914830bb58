/*
 * Handles two kinds of broadcast: the summary notification's own action, and the package added and
 * removed events, which it turns into scheduled updates of NotifyCleanEngine's app list.
 */
package com.jalvavo.newcleaner.notifyclean;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvavo.newcleaner.UI.antivirus.NotificationListFragment;
import com.jalvavo.newcleaner.notifyclean.util.AppUtils;

/**
 * Runs beside the listener. A tap on the summary notification closes the shade and opens the
 * list; an app installed or removed is added to or dropped from the engine's app list.
 */
public class AutoStartReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("android.ultracleaner.receiver.notification".equals(action)) {
            AppUtils.toggleStatusBar(context, "close");
            // "from" falls back to -1 when the sender leaves it out.
            NotificationListFragment.startFromSource(context, intent.getIntExtra("from", -1));
        } else if (intent.getData() != null && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            // The data URI has the form package:<name>, so its scheme-specific part is the package
            // name.
            String pkg = intent.getData().getSchemeSpecificPart();
            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                NotifyCleanEngine.getQueryInstance().scheduleAdd(pkg);
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                NotifyCleanEngine.getQueryInstance().scheduleRemove(pkg);
            }
        }
    }
}
