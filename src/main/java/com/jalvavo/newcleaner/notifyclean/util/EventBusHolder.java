/*
 * A single access point that returns the library's process-wide default EventBus, so posters and
 * subscribers share it.
 */
package com.jalvavo.newcleaner.notifyclean.util;

import de.greenrobot.event.EventBus;

/**
 * The event bus the notification cleaner screens post on.
 */
public class EventBusHolder {
    public static EventBus getBus() {
        return EventBus.getDefault();
    }
}
