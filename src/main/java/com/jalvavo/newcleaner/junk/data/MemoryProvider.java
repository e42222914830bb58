/*
 * Reads the total memory once, when built, and fixes the limit at a quarter of it; fill then reads
 * the process's memory by pid and compares. For example, 8 GiB total gives a 2 GiB limit.
 */
package com.jalvavo.newcleaner.junk.data;

import android.app.ActivityManager;
import android.content.Context;

/** Tags "AbnormalMem" (1) a process that uses more than a quarter of the device's memory. */
public class MemoryProvider implements ProcessProvider {
    private final ActivityManager am;
    private final long limit;

    public MemoryProvider(Context context) {
        am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        limit = info.totalMem / 4;
    }

    @Override
    public void fill(ProcessItem item) {
        // A limit of 0, meaning the memory info was not filled, turns tagging off. The limit is
        // checked first, so no memory read happens in that case.
        if (limit > 0 && MemoryReader.readMemory(am, item.pid) > limit) {
            item.addTag("AbnormalMem", 1);
        }
    }
}
