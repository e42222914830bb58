/*
 * Keeps a single app-wide record of whether the flashlight is on and switches it through
 * CameraFlashlight. handleIntent is the entry point for a light intent: on Android M and later
 * without the camera permission, it closes the status bar and hands the same intent to
 * FlashPermissionActivity. Otherwise it toggles and refreshes the ongoing notification.
 */
package com.jalvavo.newcleaner.notification.flashlight;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import com.jalvavo.basemodule.log.Logger;
import com.jalvavo.newcleaner.notification.NotificationController;
import com.jalvavo.newcleaner.notifyclean.util.AppUtils;

public class FlashlightController {

    private static FlashlightController instance;
    /**
     * Holds the application context, so the shared instance never keeps an activity alive.
     */
    private Context appContext;
    /**
     * The state lives only in memory and starts as false whenever the instance is created.
     */
    private boolean opened = false;

    private FlashlightController(Context context) {
        appContext = context.getApplicationContext();
    }

    public static FlashlightController getInstance(Context context) {
        if (instance == null) {
            instance = new FlashlightController(context);
        }
        return instance;
    }

    public void toggle() {
        Logger.forTag("dev_log").error("==== isOpened ====" + opened);
        if (opened) {
            CameraFlashlight.turnOff(appContext);
            opened = false;
        } else {
            // The return value of turnOn becomes the state, so a failed attempt leaves opened
            // false.
            opened = CameraFlashlight.turnOn(appContext, opened);
        }
    }

    public boolean isOpened() {
        return opened;
    }

    public void handleIntent(Context context, Intent lightIntent) {
        // Below M, permissions are granted at install, so the check is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                AppUtils.toggleStatusBar(context, "close");
                lightIntent.setClass(context,FlashPermissionActivity.class);
                // NEW_TASK is needed because the context passed in may not be an activity.
                lightIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(lightIntent);
                return;
            }
        }
        toggle();
        NotificationController.Companion.sendOngoingNotify(context);
    }

}
