/*
 * Contract a scan task uses to ask about cancellation and state, and to subscribe to its owner's
 * pause, resume, stop, progress and reset events.
 */
package com.jalvavo.newcleaner.junk.process;

/** What a running scan task asks its owner: whether to stop, and the owner's state. */
public interface ScanController {
    boolean isCancelled();

    int getState();

    /** Why the scan was stopped (0 while it runs). */
    int getStopReason();

    /** Returns the id to remove the listener with. */
    int addEventListener(ScanEventListener listener);

    void removeEventListener(int id);
}
