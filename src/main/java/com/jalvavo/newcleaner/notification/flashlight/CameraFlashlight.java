/*
 * Static torch control. turnOn skips the hardware when the caller says the torch is already on.
 * Both paths meet in setTorch, which finds the first camera that reports a flash unit and sets its
 * torch mode.
 */
package com.jalvavo.newcleaner.notification.flashlight;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;

import com.jalvavo.basemodule.log.Logger;

/**
 * Switches the camera torch through CameraManager.setTorchMode (API 23+), on the first camera
 * that has a flash unit.
 */
public class CameraFlashlight {

    /**
     * Returns true when the torch is on afterwards; opened is the state the caller believes.
     */
    public static boolean turnOn(Context context, boolean opened) {
        if (opened) {
            return true;
        }
        return setTorch(context, true);
    }

    public static void turnOff(Context context) {
        setTorch(context, false);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static boolean setTorch(Context context, boolean on) {
        // setTorchMode does not exist before Android 6.0, so the result is false and nothing
        // changes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        try {
            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            for (String id : manager.getCameraIdList()) {
                Boolean flash = manager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                if (Boolean.TRUE.equals(flash)) {
                    manager.setTorchMode(id, on);
                    // Returns on, so switching off gives false, the same result as a failure.
                    return on;
                }
            }
        } catch (Exception e) {
            // A CameraAccessException, for example from a camera already in use, is logged and
            // treated as a failure.
            Logger.logStackTrace(e);
        }
        return false;
    }
}
