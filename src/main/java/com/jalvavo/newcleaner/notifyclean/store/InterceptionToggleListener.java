/*
 * Single-method callback that receives the package name and the new allow state.
 */
package com.jalvavo.newcleaner.notifyclean.store;

/**
 * Told when the user allows (true) or blocks (false) an app's notifications.
 */
public interface InterceptionToggleListener {
    void onInterceptionToggled(String pkg, boolean allowed);
}
