/*
 * Immutable integer type code; the value only has meaning through the numbering on the class,
 * which subscribers switch on.
 */
package com.jalvavo.newcleaner.applock.module.event;

/**
 * App lock event on the EventBus: 1 password set, 2 close the unlock screens, 4 manage-space lock
 * left, 5 manage-space lock unlocked.
 */
public class LockEvent {

    private final int type;

    public LockEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
