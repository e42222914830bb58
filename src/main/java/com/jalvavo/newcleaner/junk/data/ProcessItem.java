/*
 * A mutable record that each ProcessProvider fills in turn: package names and levels are set in
 * place and tags are appended.
 */
package com.jalvavo.newcleaner.junk.data;

import com.jalvavo.newcleaner.junk.utils.ProcessTag;

import java.util.ArrayList;
import java.util.List;

/**
 * A running process as the process scan sees it. Levels: 0 background (may be stopped), 1 in use
 * (kept), 2 on screen (not listed).
 */
public class ProcessItem {
    public int pid;
    public int uid;
    public String processName;
    public int importance;
    public String stat;
    public List<String> packageNames = new ArrayList<>();
    public int groupLevel;
    /**
     * The highest groupLevel seen so far; PackageProvider only ever raises it.
     */
    public int maxLevel;
    public List<ProcessTag> tags = new ArrayList<>();

    /**
     * Package-private, so only code in this package adds tags. The same name can be added twice.
     */
    void addTag(String name, int value) {
        ProcessTag tag = new ProcessTag();
        tag.name = name;
        tag.value = value;
        tags.add(tag);
    }
}
