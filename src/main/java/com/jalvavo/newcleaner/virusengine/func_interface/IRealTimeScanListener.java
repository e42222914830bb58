/*
 * Gets one callback per real-time request, carrying that app's single verdict.
 */
package com.jalvavo.newcleaner.virusengine.func_interface;

import com.jalvavo.newcleaner.virusengine.entry.ScanInfo;

/**
 * Receives the verdict on one app scanned in real time (VirusEngine.isVirus).
 */
public interface IRealTimeScanListener {
    void onScanRealTimeComplete(ScanInfo info);
}
