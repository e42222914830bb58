/*
 * Each BugCheck's detect builds one of these, and it is handed to IScanListener.onBugScanComplete.
 */
package com.jalvavo.newcleaner.virusengine.entry;

import java.util.ArrayList;

/**
 * The result of one system check. status 1 means affected; details lists the keys of what was
 * found.
 */
public class BugInfo {
    public int status;
    public String name;
    public String time;
    public String path;
    public String title;
    /**
     * Starts empty and is never null, so a check can add keys without creating the list.
     */
    public ArrayList<String> details = new ArrayList<>();

    public BugInfo(int status, String name, String time, String path, String title) {
        this.status = status;
        this.name = name;
        this.time = time;
        this.path = path;
        this.title = title;
    }
}
