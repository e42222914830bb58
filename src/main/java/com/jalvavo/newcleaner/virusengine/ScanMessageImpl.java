/*
 * Holds one scan time that any thread may set or read; volatile makes each write visible to other
 * threads.
 */
package com.jalvavo.newcleaner.virusengine;

import com.jalvavo.newcleaner.virusengine.func_interface.ScanMessage;

public class ScanMessageImpl implements ScanMessage {
    private volatile long thisScanTime;

    @Override
    public long getThisScanTime() {
        return thisScanTime;
    }

    @Override
    public void setThisScanTime(long time) {
        thisScanTime = time;
    }
}
