package com.jalvavo.newcleaner.junk.process;

/** What a running scan task asks its owner: whether to stop, and the owner's state. */
public interface ScanController {
    boolean isCancelled();

    int getState();
}
