/*
 * Asks for the camera permission, either through the system dialog or by opening this app's
 * settings page, and sends a broadcast to UltraNotificationReceiver once the permission is held.
 * onCreate starts checkCameraPermission, and the answer comes back through
 * onRequestPermissionsResult on the dialog route or onActivityResult on the settings route; either
 * handler closes the screen when its request code matches. A first-request flag kept in
 * LockPreferences decides which route is taken.
 */
package com.jalvavo.newcleaner.notification.flashlight;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.UI.activity.BaseActivity;
import com.jalvavo.newcleaner.applock.library.window.LockPreferences;
import com.jalvavo.newcleaner.receiver.UltraNotificationReceiver;

import org.jetbrains.annotations.Nullable;

public class FlashPermissionActivity extends BaseActivity {

    /**
     * Request code for the system dialog; onRequestPermissionsResult ignores results with any
     * other code.
     */
    private static final int REQUEST_CAMERA = 1001;
    /**
     * Request code for the settings screen; both branches of openAppSettings use it, so
     * onActivityResult re-checks the permission after either one.
     */
    private static final int REQUEST_SETTINGS = 1002;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flashlight_permission);
        checkCameraPermission();
    }

    /**
     * If the permission is already granted, nothing is requested and the activity is not finished
     * by this method.
     */
    protected void checkCameraPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (LockPreferences.getInstance(this).isFirstCamera()) { // first request, use os permission request
                ActivityCompat.requestPermissions(this
                        , new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
            } else {
                // This returns false when the user has picked "don't ask again", so the dialog
                // would not appear and the settings page is the only way left.
                if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    ActivityCompat.requestPermissions(this
                            , new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
                } else {
                    openAppSettings();
                }
            }
            // The flag is cleared after every route, so later calls always go through the
            // rationale check.
            LockPreferences.getInstance(this).setFirstCamera(false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == REQUEST_CAMERA) {
            // A cancelled request yields an empty grantResults array, which counts as not granted;
            // the screen finishes in both cases.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                sendNotificationBroadcast();
            }
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (REQUEST_SETTINGS == requestCode) {
            // The settings screen returns no useful result code, so the permission is checked
            // again directly.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                finish();
                return;
            }
            sendNotificationBroadcast();
            finish();
        }
    }

    /**
     * The intent names the receiver class and this package, so only that receiver gets it; the
     * receiver reads notify_receive_type, and 12004 is the value this screen sends.
     */
    private void sendNotificationBroadcast() {
        Intent intent = new Intent();
        intent.setClass(this, UltraNotificationReceiver.class);
        intent.setAction("notification_clicked");
        intent.setPackage(getPackageName());
        intent.putExtra("notify_receive_type", 12004);
        sendBroadcast(intent);
    }

    /**
     * If no activity handles the app details action, it falls back to general settings; the toast
     * only shows on the first path, because the exception is thrown before it.
     */
    private void openAppSettings() {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, REQUEST_SETTINGS);
            Toast.makeText(this, "Allow Ultra to access camera permission to turn on your camera flashlight.", Toast.LENGTH_LONG).show();
        } catch (ActivityNotFoundException e) {
            startActivityForResult(new Intent(Settings.ACTION_SETTINGS), REQUEST_SETTINGS);
        }
    }
}
