/*
 * Plain data holder for one scanned app. Its fields are public and written by the scan code, and
 * it has no logic of its own.
 */
package com.jalvavo.newcleaner.boost;

import com.jalvavo.newcleaner.cpu.CheckState;

import java.util.ArrayList;
import java.util.List;

/**
 * A running app found by a boost scan: one item per uid, with all of its process ids.
 */
public class JunkItem {
    public String packageName;
    public String appName;
    public int uid;
    /**
     * Final, so the same list serves the item's whole life; process ids are added to it rather
     * than the list being replaced.
     */
    public final List<Integer> pids = new ArrayList<>();
    /** RunningAppProcessInfo importance of the first process seen. */
    public int importance;
    /** Memory in use by all of the app's processes, in bytes. */
    public long memorySize;
    /** Set by the candidate scan of the CPU cooler. */
    public CheckState checkState;
}
