/*
 * Holds the start time of the current scan as a long.
 */
package com.jalvavo.newcleaner.virusengine.func_interface;

/**
 * State of the current scan shared by the engine's parts.
 */
public interface ScanMessage {
    long getThisScanTime();

    void setThisScanTime(long time);
}
