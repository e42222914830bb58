/*
 * Hosts the app-lock monitor for the app's lifetime in the background. onCreate starts
 * NotificationService, registers screen, Wi-Fi and Bluetooth receivers, posts the ongoing
 * notification, and hooks the MonitorImpl singleton to AlarmScheduler before initialising it.
 * onDestroy shuts the monitor down and unregisters the receivers. notifyConfigChange sends setting
 * changes as start intents, which onStartCommand passes to the monitor.
 */
package com.jalvavo.newcleaner.applock.library.lock.service;

import android.app.Notification;
import android.app.Service;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.jalvavo.basemodule.log.Logger;
import com.jalvavo.newcleaner.applock.common.RecommendedApps;
import com.jalvavo.newcleaner.applock.library.lock.receiver.BlueToothReceiver;
import com.jalvavo.newcleaner.applock.library.lock.receiver.ScreenRecevier;
import com.jalvavo.newcleaner.applock.library.lock.receiver.WIfiStateReceiver;
import com.jalvavo.newcleaner.applock.library.lock.service.monitor.MonitorImpl;
import com.jalvavo.newcleaner.applock.library.lock.service.monitor.AlarmScheduler;
import com.jalvavo.newcleaner.notification.NotificationService;
import com.jalvavo.newcleaner.notification.NotificationController;

public class PrivacyService extends Service {

    /**
     * Receiver instances are kept so that unregisterReceivers removes the same objects that were
     * registered.
     */
    private WIfiStateReceiver wifiReceiver;
    private BlueToothReceiver bluetoothReceiver;
    /**
     * Stays null until onCreate reaches the assignment, which is why onStartCommand and onDestroy
     * test it first.
     */
    private MonitorImpl monitor;
    private ScreenRecevier screenReceiver;

    public PrivacyService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Any Throwable is caught and printed, so a failure partway leaves the later steps undone,
        // for example monitor still null, instead of crashing the service.
        try {

            startService(new Intent(this, NotificationService.class));
            setupReceivers();
            startForegroundIfLegacy();
            NotificationController.Companion.sendOngoingNotify(this);

            monitor = MonitorImpl.getIns();
            // The monitor becomes the scheduler's listener, so alarm callbacks land on the same
            // singleton this service drives.
            AlarmScheduler.getInstance().listener = monitor;

            monitor.setRecommendAppPackages(RecommendedApps.getPackages());
            monitor.onCreate(this);

            Logger.forTag("applock").error("===privacy oncreate");


        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    private void setupReceivers() {
        registerReceivers();
    }

    private void registerReceivers() {
        Context context = getApplicationContext();

        // The screen receiver is rebuilt on every call, while the Wi-Fi and Bluetooth receivers
        // are created once and reused.
        screenReceiver = new ScreenRecevier();
        screenReceiver.register(getApplicationContext());

        if (wifiReceiver == null) {
            wifiReceiver = new WIfiStateReceiver();
        }
        if (bluetoothReceiver == null) {
            bluetoothReceiver = new BlueToothReceiver();
        }
        wifiReceiver.register(context);
        bluetoothReceiver.register(context);
    }

    private void unregisterReceivers() {
        Context context = getApplicationContext();
        
        // Each receiver is checked for null because onDestroy can run after onCreate failed before
        // registering it.
        if (screenReceiver != null) {
            screenReceiver.unregister(getApplicationContext());
        }
        if (this.wifiReceiver != null) {
            this.wifiReceiver.unregister(context);
        }
        if (this.bluetoothReceiver != null) {
            this.bluetoothReceiver.unregister(context);
        }
    }

    private void startForegroundIfLegacy() {
        try {
            // Only API 17 and older are promoted to the foreground, using an empty Notification;
            // any exception there is printed and ignored.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                startForeground(NOTIFY_ID, new Notification());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    private Notification buildNotification() {

        Notification.Builder builder = new Notification.Builder(this);

        builder.setSmallIcon(0);

        return builder.build();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The monitor is shut down before the receivers that feed it are removed.
        if (monitor != null) {
            monitor.onDestory();
        }
        unregisterReceivers();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A plain start intent from start() carries no extras, so null type and value still reach
        // onSettingChange; a null intent or missing monitor skips the call.
        if (intent != null && monitor != null) {
            String type = intent.getStringExtra("type_config_change_key");
            String value = intent.getStringExtra("type_config_change_value");
            monitor.onSettingChange(type, value);
        }

        return super.onStartCommand(intent, flags, startId);
    }

    public static void start(Context context) {
        try {
            // If starting the service throws, every job this app scheduled with JobScheduler is
            // cancelled on Lollipop and later.
            context.startService(new Intent(context, PrivacyService.class));
        } catch (Exception e) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                jobScheduler.cancelAll();
            }
        }
    }

    /** Hands a changed setting (bOpen, bCheckOpen, exitTime) to the running monitor. */
    public static void notifyConfigChange(Context context, String key, String value) {
        // Each call delivers the key and value as extras to onStartCommand, starting the service
        // first if it is not running.
        Intent intent = new Intent(context, PrivacyService.class);
        intent.putExtra("type_config_change_key", key);
        intent.putExtra("type_config_change_value", value);
        context.startService(intent);
    }

    /**
     * Used only by the legacy startForeground call.
     */
    private static final int NOTIFY_ID = 1220;
}
