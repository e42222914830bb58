/*
 * Single-method callback interface with no arguments and no return value.
 */
package com.jalvavo.newcleaner.notifyclean.store;

/**
 * Told when the notification list has no rows left.
 */
public interface EmptyStateCallback {
    void onEmpty();
}
