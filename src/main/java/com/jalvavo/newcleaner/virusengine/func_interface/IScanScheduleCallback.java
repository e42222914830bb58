/*
 * ScanController asks this before every batch; false sends the batch offline.
 */
package com.jalvavo.newcleaner.virusengine.func_interface;

/**
 * Decides whether a scan may ask the cloud for verdicts now.
 */
public interface IScanScheduleCallback {
    boolean isCloudAllowed();
}
