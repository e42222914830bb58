/*
 * Wraps the single pid in a one-element list because ProcessMemoryReader.getMemory takes a list.
 * The result is whatever that call returns for the list.
 */
package com.jalvavo.newcleaner.junk.data;

import android.app.ActivityManager;

import com.jalvavo.newcleaner.boost.ProcessMemoryReader;

import java.util.Collections;

/** Memory in use by one process, in bytes (as the boost scan reads it, ProcessMemoryReader). */
public class MemoryReader {
    public static long readMemory(ActivityManager am, int pid) {
        return ProcessMemoryReader.getMemory(am, Collections.singletonList(pid));
    }
}
