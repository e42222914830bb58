/*
 * A base class with empty life-cycle hooks, so subclasses override only the ones they need.
 */
package com.jalvavo.newcleaner.smartLock.screenlock;

/**
 * A part of the lock screen that follows the page's life cycle.
 */
public abstract class Card {

    public void onResume() {
    }

    public void onDestroy() {
    }
}
