/*
 * Copies the pid list into an int array, asks ActivityManager for each process's memory, and sums
 * the total PSS, which is in kilobytes.
 */
package com.jalvavo.newcleaner.boost;

import android.app.ActivityManager;
import android.os.Debug;

import java.util.List;

/**
 * Memory in use by a group of processes, in bytes: the sum of their total PSS. 0 when the system
 * gives no figure.
 */
public class ProcessMemoryReader {

    public static long getMemory(ActivityManager am, List<Integer> pids) {
        if (am == null || pids == null || pids.isEmpty()) {
            return 0;
        }
        int[] ids = new int[pids.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = pids.get(i);
        }
        long totalKb = 0;
        try {
            Debug.MemoryInfo[] infos = am.getProcessMemoryInfo(ids);
            if (infos != null) {
                for (Debug.MemoryInfo info : infos) {
                    if (info != null) {
                        totalKb += info.getTotalPss();
                    }
                }
            }
        } catch (Exception ignore) {
        }
        // Converts kilobytes to bytes: pids with 10240 and 5120 KB give 15360 KB, returned as
        // 15728640. A failure of the system call returns 0.
        return totalKb * 1024;
    }
}
