/*
 * Same arguments as an activity's onRequestPermissionsResult, passed on to a listener.
 */
package com.jalvavo.newcleaner.applock.module.base;

/**
 * Result of a runtime permission request.
 */
public interface PermissionCallback {
    void onPermissionResult(int requestCode, String[] permissions, int[] grantResults);
}
