/*
 * Immutable carrier of one integer type code; readers compare getType with the codes listed on the
 * class.
 */
package com.jalvavo.newcleaner.applock.module.event;

/**
 * Theme store event on the EventBus: 6 theme changed, 7 close the store.
 */
public class AppLockEvent {

    private final int type;

    public AppLockEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
