/*
 * Derives a RAM-usage percentage that treats memory freed by a still-active boost as unused, and
 * formats the summed memorySize of a JunkItem list as a readable size.
 */
package com.jalvavo.newcleaner.boost;

import android.text.format.Formatter;

import com.jalvavo.newcleaner.MyApplication;
import com.jalvavo.newcleaner.junk.data.JunkDataStats;

import java.util.List;

public class BoostInfoUtil {

    public static int getUsedPercent(){
        final long mRealTotalRAM = JunkDataStats.getTotalMemory();
        long avail = JunkDataStats.getAvailableMemory();
        long freed = BoostHistory.getBoostedSize();
        // Example: total 4000, available 1000 and freed 200 give used 2800, and 2800 * 100 / 4000
        // = 70; the int cast truncates any fraction.
        final long used = mRealTotalRAM - (avail + freed);
        float used_f = used * 100.0f / mRealTotalRAM;
        return (int) used_f;
    }

    public static String formatTotalSize(List<JunkItem> list){
        // Null and empty lists both format a size of 0.
        if(list==null || list.isEmpty()){
            return Formatter.formatFileSize(MyApplication.Companion.getCurrentInstance(), 0);
        }
        long size = 0;
        for (JunkItem info : list) {
            size += info.memorySize;
        }
        return Formatter.formatFileSize(MyApplication.Companion.getCurrentInstance(), size);
    }
}
