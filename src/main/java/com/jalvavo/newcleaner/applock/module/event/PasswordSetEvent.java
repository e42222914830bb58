/*
 * Adds nothing but its class, so a subscriber can test either its type code or its class.
 */
package com.jalvavo.newcleaner.applock.module.event;

/**
 * Posted when a new code is stored; a LockEvent so that the LockEvent subscribers receive it.
 */
public class PasswordSetEvent extends LockEvent {

    public PasswordSetEvent(int type) {
        super(type);
    }
}
