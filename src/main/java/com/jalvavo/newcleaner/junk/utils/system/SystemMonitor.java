/*
 * Process-wide singleton that sends each event synchronously, on the posting thread, to every
 * registered listener.
 */
package com.jalvavo.newcleaner.junk.utils.system;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide relay of system events (such as a new junk size) to the listeners that registered.
 */
public class SystemMonitor {
    public static final int EVENT_STD_JUNK_SIZE_CHANGED = 1;

    public interface Listener {
        void onEvent(int event, Object data, long value);
    }

    private static final SystemMonitor INSTANCE = new SystemMonitor();
    /**
     * Copy-on-write: post iterates a snapshot, so a listener added during a dispatch waits for the
     * next post; addIfAbsent keeps each listener only once.
     */
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();

    public static SystemMonitor getInstance() {
        return INSTANCE;
    }

    public void addListener(Listener listener) {
        listeners.addIfAbsent(listener);
    }

    public void post(int event, Object data, long value) {
        for (Listener l : listeners) {
            l.onEvent(event, data, value);
        }
    }
}
