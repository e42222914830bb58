/*
 * The two overloads differ only in whether the ScanEntry behind the verdict is passed along.
 */
package com.jalvavo.newcleaner.virusengine.func_interface;

import com.jalvavo.newcleaner.virusengine.entry.ScanEntry;
import com.jalvavo.newcleaner.virusengine.entry.ScanInfo;

/**
 * Hands scan events to the listeners. Codes: 0 scan started, 1 one verdict, 2 scan finished,
 * 3 scan cleared.
 */
public interface ScanResultDelivery {
    void postScanInfo(int code, ScanInfo info);

    void postScanInfo(int code, ScanInfo info, ScanEntry entry);
}
