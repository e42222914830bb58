/*
 * Extends JunkItem but keeps its own category, name, package, path list and checked flag, and its
 * getters read these rather than the parent's; only size and type are shared with JunkItem. The
 * two-argument addPath both records a path and adds its bytes. The one-argument addPath inherited
 * from JunkItem writes the parent's list, which getPaths here does not return, and adds no size.
 */
package com.jalvavo.newcleaner.junk.engine.bean;

import java.util.ArrayList;

/**
 * One row of scan results: the junk of one app (or one kind of system junk) in one category
 * (the JunkGroup flags 0-5), with the files that make it up. Checked items are cleaned.
 */
public class JunkScanItem extends JunkItem {
    private final int category;
    private final String name;
    private final String packageName;
    private final ArrayList<String> paths = new ArrayList<>();
    /**
     * Starts true, so a new item is chosen for cleaning until it is unchecked;
     * JunkEngineCore.scanMemory overrides it per app.
     */
    private boolean checked = true;
    private boolean expanded;
    public int iconResId;

    /**
     * category is the JunkGroup flag (0 to 5) and type a CleanerConstants.CacheType value.
     */
    public JunkScanItem(int category, int type, String name, String packageName) {
        this.category = category;
        this.type = type;
        this.name = name;
        this.packageName = packageName;
    }

    /**
     * Example: addPath("/a", 100) followed by addPath("/b", 50) leaves size 150 and getChildSize
     * 2.
     */
    public void addPath(String path, long pathSize) {
        paths.add(path);
        size += pathSize;
    }

    /**
     * Adds bytes without recording a path, as the memory items do.
     */
    public void addSize(long more) {
        size += more;
    }

    public int getFlag() {
        return category;
    }

    public int getJunkType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public ArrayList<String> getPaths() {
        return paths;
    }

    public int getChildSize() {
        return paths.size();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /** Returns true when the item is not chosen, so it has to leave the clean list. */
    public boolean removeUnchecked() {
        return !checked;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
