/*
 * Carries one snapshot of a junk engine's progress: a status code, a progress value, and scanned,
 * checked and cleaned byte totals for everything, for processes and for the system cache. update
 * overwrites every field in one call and then normalizes the values for the UI. updateFrom pushes
 * this object's values through the same normalization into another instance. reset, which the
 * constructor also calls, sets every field to zero.
 */
package com.jalvavo.newcleaner.junk.engine.cache;

import com.jalvavo.basemodule.log.Logger;
import com.jalvavo.newcleaner.junk.engine.base.JunkEngineBase;

public class UpdateInfo extends JunkEngineBase {
    private static final String TAG = "k";
    public int status;
    public int progress;
    public long scanSize;                 // 总体扫描大小
    /**
     * The part of scanSize that is selected; update keeps it between 0 and scanSize.
     */
    public long checkedScanSize;
    public long cleanSize;                // 总体清理大小
    /**
     * The process and system-cache fields follow the same scan, checked and clean pattern and the
     * same clamping rules as the totals.
     */
    public long processScanSize;
    public long processCheckedScanSize;
    public long processCleanSize;
    public long sysCacheScanSize;
    public long sysCacheCheckedScanSize;
    public long sysCacheCleanSize;

    public UpdateInfo() {
        reset();
    }

    /**
     * The constructor relies on this, so a new instance starts with every field at 0.
     */
    @Override
    public void reset() {
        status = 0;
        progress = 0;
        scanSize = 0;
        checkedScanSize = 0;
        cleanSize = 0;
        processScanSize = 0;
        processCheckedScanSize = 0;
        processCleanSize = 0;
        sysCacheScanSize = 0;
        sysCacheCheckedScanSize = 0;
        sysCacheCleanSize = 0;

    }

    /**
     * Assigns all eleven values first and adjusts them afterwards, so the clamps compare the new
     * values with each other and not with old state. Returns this so calls can be chained.
     */
    public UpdateInfo update(int status, int progress,
                             long scanSize, long checkedScanSize, long cleanSize,
                             long processScanSize, long processCheckedScanSize, long processCleanSize,
                             long sysCacheScanSize, long sysCacheCheckedScanSize, long sysCacheCleanSize) {
        this.status = status;
        this.progress = progress;

        this.scanSize = scanSize;
        this.checkedScanSize = checkedScanSize;
        this.cleanSize = cleanSize;

        this.processScanSize = processScanSize;
        this.processCheckedScanSize = processCheckedScanSize;
        this.processCleanSize = processCleanSize;

        this.sysCacheScanSize = sysCacheScanSize;
        this.sysCacheCheckedScanSize = sysCacheCheckedScanSize;
        this.sysCacheCleanSize = sysCacheCleanSize;

        // !!!调整!!!-- 这里加一个逻辑保证输出给UI的参数一致性

        if (2 == status
                ||
                4 == status) {
            // Status 2 or 4 forces progress to 100 whatever was passed in; with any other status
            // the given progress is kept as it is, without clamping.
            this.progress = 100;
        }
        // Checked is clamped to scan before negatives are set to zero, and this order guarantees 0
        // <= checked <= scan afterwards. Example: scan -5 with checked 10 gives checked -5, then
        // both become 0; scan 100 with checked 150 gives checked 100. The clean size is only kept
        // non-negative and is never capped by scan.
        if (this.checkedScanSize > this.scanSize) {
            this.checkedScanSize = this.scanSize;
        }
        if (this.scanSize < 0) {
            this.scanSize = 0;
        }
        if (this.checkedScanSize < 0) {
            this.checkedScanSize = 0;
        }
        if (this.cleanSize < 0) {
            this.cleanSize = 0;
        }
        // The same two-step clamping is applied to the process fields.
        if (this.processCheckedScanSize > this.processScanSize) {
            this.processCheckedScanSize = this.processScanSize;
        }
        if (this.processScanSize < 0) {
            this.processScanSize = 0;
        }
        if (this.processCheckedScanSize < 0) {
            this.processCheckedScanSize = 0;
        }
        if (this.processCleanSize < 0) {
            this.processCleanSize = 0;
        }
        // The same two-step clamping is applied to the system-cache fields.
        if (this.sysCacheCheckedScanSize > this.sysCacheScanSize) {
            this.sysCacheCheckedScanSize = this.sysCacheScanSize;
        }
        if (this.sysCacheScanSize < 0) {
            this.sysCacheScanSize = 0;
        }
        if (this.sysCacheCheckedScanSize < 0) {
            this.sysCacheCheckedScanSize = 0;
        }
        if (this.sysCacheCleanSize < 0) {
            this.sysCacheCleanSize = 0;
        }

        Logger.d(TAG, "status: %d, prog: %d, scan size: %,d, checked scan size: %,d, "
                      + "clean size: %,d, process scan size: %,d, checked process scan size: %,d, clean process size: %,d, "
                      + "syscache scan size: %,d, checked syscache scan size: %,d, clean syscache size: %,d."
                , this.status, this.progress, this.scanSize, this.checkedScanSize
                , this.cleanSize, this.processScanSize, this.processCheckedScanSize, this.processCleanSize
                , this.sysCacheScanSize, this.sysCacheCheckedScanSize, this.sysCacheCleanSize);
        return this;
    }

    /**
     * Copies this object's values into src, or into a new instance when src is null, and returns
     * that target; this object is left unchanged. The values are normalized again on the way,
     * which matters because the public fields can be set directly without going through update.
     */
    public UpdateInfo updateFrom(UpdateInfo src) {
        UpdateInfo u = src != null ? src : new UpdateInfo();
        return u.update(status, progress, scanSize, checkedScanSize, cleanSize
                , processScanSize, processCheckedScanSize, processCleanSize
                , sysCacheScanSize, sysCacheCheckedScanSize, sysCacheCleanSize);
    }


    @Override
    public String toString() {
        // The labels differ from the field names, for example status prints as
        // mEngineWrapperStatus and progress as mProgressPosition. The base class's own string is
        // appended at the end.
        return "JunkEngineWrapperUpdateInfo{" + "mEngineWrapperStatus=" + status
               + ", mProgressPosition=" + progress + ", mScanSize=" + scanSize
               + ", mCheckedScanSize=" + checkedScanSize + ", mCleanSize=" + cleanSize
               + ", mProcessScanSize=" + processScanSize + ", mProcessCheckedScanSize=" + processCheckedScanSize + ", mProcessCleanSize=" + processCleanSize
               + ", mSysCacheScanSize=" + sysCacheScanSize + ", mSysCacheCheckedScanSize=" + sysCacheCheckedScanSize + ", mSysCacheCleanSize=" + sysCacheCleanSize
               + "} " + super.toString();
    }
}
