/*
 * Receives each app as the boost scan finds it, then all of them.
 */
package com.jalvavo.newcleaner.virusengine.boost;

import java.util.List;

public interface ScanCallback {
    void onAppScanned(AppProcessInfo info);

    void onScanFinished(List<AppProcessInfo> infos);
}
