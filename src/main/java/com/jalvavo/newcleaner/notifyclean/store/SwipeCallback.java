/*
 * Single-method callback with one boolean flag for the swipe's start or end.
 */
package com.jalvavo.newcleaner.notifyclean.store;

/**
 * Told when a row swipe starts (true) or ends (false).
 */
public interface SwipeCallback {
    void onSwipe(boolean swiping);
}
