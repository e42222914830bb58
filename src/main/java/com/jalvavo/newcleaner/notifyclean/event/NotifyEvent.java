/*
 * Holds an immutable pair of event type and source code for posting on an event bus.
 */
package com.jalvavo.newcleaner.notifyclean.event;

/**
 * An event on the bus: its type code and the screen source it came from (-1 when none).
 */
public class NotifyEvent {
    private final int type;
    private final int source;

    /**
     * A source of -1 marks an event with no screen source.
     */
    public NotifyEvent(int type) {
        this(type, -1);
    }

    public NotifyEvent(int type, int source) {
        this.type = type;
        this.source = source;
    }

    public int getType() {
        return type;
    }

    public int getSource() {
        return source;
    }
}
