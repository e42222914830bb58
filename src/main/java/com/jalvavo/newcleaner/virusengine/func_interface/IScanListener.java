/*
 * Covers the app scan's start, progress, per-app verdicts and end, plus separate completion
 * callbacks for the privacy, bug and memory scans.
 */
package com.jalvavo.newcleaner.virusengine.func_interface;

import com.jalvavo.newcleaner.virusengine.entry.BugInfo;
import com.jalvavo.newcleaner.virusengine.entry.MemoryScanInfo;
import com.jalvavo.newcleaner.virusengine.entry.PrivacyInfo;
import com.jalvavo.newcleaner.virusengine.entry.ScanInfo;

import java.util.List;

/**
 * Receives a full scan's progress and results, all on the main thread.
 */
public interface IScanListener {
    void onScanStart(int numeric);

    void onScanProgress(int numeric);

    void onScanOneComplete(int current, ScanInfo info);

    void onScanFinish(List<ScanInfo> resutList);

    void onError(String error);

    void onScanStop();

    void onFakeProgress(float numeric);

    void onFakeScanFinish();

    void onFakeScanCancel();

    /**
     * Each of these three delivers one finished side scan's result object: PrivacyInfo, BugInfo or
     * MemoryScanInfo.
     */
    void onPrivacyScanComplete(PrivacyInfo info);

    void onBugScanComplete(BugInfo info);

    void onMemoryScanComplete(MemoryScanInfo info);
}
