/*
 * One method for each owner action; onProgress carries the owner's raw long value.
 */
package com.jalvavo.newcleaner.junk.process;

/** Hears what the owner of a scan does to it (ScanController.addEventListener). */
public interface ScanEventListener {
    void onPause();

    void onResume();

    void onStop();

    void onProgress(long value);

    void onReset();
}
