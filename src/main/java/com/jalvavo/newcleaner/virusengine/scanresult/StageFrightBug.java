/*
 * Flags the media library as vulnerable by comparing its file modification time with a fixed patch
 * release time. detect reports status 1 when the library time is at or before the release time,
 * else 0, and puts the modification time, formatted as a Date, in the result.
 */
package com.jalvavo.newcleaner.virusengine.scanresult;

import com.jalvavo.basemodule.log.Logger;
import com.jalvavo.newcleaner.virusengine.entry.BugInfo;

import java.io.File;
import java.util.Date;

public class StageFrightBug extends BugCheck {
    @Override
    public BugInfo detect() {
        // Library older than the StageFright patch date counts as affected
        if (isReleaseNewer()) {
            return new BugInfo(1, "StageFright", new Date(getLibModifiedTime()).toString(), "system/lib/libstagefright.so", "StageFright Bug");
        } else {
            return new BugInfo(0, "StageFiright", new Date(getLibModifiedTime()).toString(), "sytem/lib/libstagefright.so", "StageFright Bug");
        }
    }

    private long getLibModifiedTime() {
        // A missing file leaves 0, which is before the release time, so detect then reports status
        // 1.
        long lastModified = 0L;
        File file = new File("system/lib/libstagefright.so");

        if (file.exists()) {
            lastModified = file.lastModified();
        }
        Logger.forTag("VirusEngine").warn(">>>>>>>>>file system/lib/libstagefright.so存在");
        return lastModified;
    }

    private boolean isReleaseNewer() {
        long RELEASE_DATE = new Date(115, 6, 14).getTime();
        Logger.forTag("VirusEngine").warn(">>>>>>>>7.14.2015 = %d", RELEASE_DATE);
        return RELEASE_DATE >= getLibModifiedTime();
    }
}
