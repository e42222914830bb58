/*
 * Builds one notification titled with the opened app's label; tapping it opens LaunchActivity and
 * dismisses the notification.
 */
package com.jalvavo.newcleaner.applock.library.window;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.NotificationCompat;

import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.applock.module.launch.activity.LaunchActivity;

/**
 * Suggests locking a recommended app that was just opened.
 */
public class RecommendNotifier {

    /**
     * A fixed id, so each new recommendation replaces the one still shown.
     */
    public static final int NOTIFY_ID = 1990;

    public static void showRecommend(Context context, String pkgName) {
        PackageManager pm = context.getPackageManager();
        // Falls back to the package name when no installed app has that package.
        CharSequence label = pkgName;
        try {
            label = pm.getApplicationLabel(pm.getApplicationInfo(pkgName, 0));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(context, LaunchActivity.class);
        // NEW_TASK lets the pending intent start the activity from outside any existing task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent across calls and
        // refreshes its extras.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(label)
                .setContentText(context.getString(R.string.applock_recommend_lock))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFY_ID, builder.build());
    }
}
