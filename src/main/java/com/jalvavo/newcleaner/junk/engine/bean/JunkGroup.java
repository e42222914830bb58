/*
 * Collects JunkChild entries for one category, keeping a running byte total and an all-selected
 * flag. Both add and each child's toggle recompute the flag, while toggleSelected pushes one value
 * to every child.
 */
package com.jalvavo.newcleaner.junk.engine.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One junk category of the scan (flag/type 0 app cache, 1 leftovers, 2 ad junk, 3 APKs,
 * 4 system cache, 5 memory) with the entries found in it.
 */
public class JunkGroup {
    public String name;
    public long size;
    public String desc;
    public int flag;
    public int type;
    public final List<JunkChild> items = new ArrayList<>();
    public boolean cleaned;
    public boolean warning;
    /** True while every entry is selected. */
    public boolean selected = true;

    public List<JunkChild> getChildren() {
        return items;
    }

    public void add(JunkScanItem item) {
        items.add(new JunkChild(this, item));
        size += item.getSize();
        updateSelected();
    }

    /** Selects every entry, or deselects them all when all were selected. */
    public void toggleSelected() {
        // Example: three entries with one unselected give selected false, so to is true and all
        // three become selected.
        boolean to = !selected;
        for (JunkChild child : items) {
            child.setSelected(to);
        }
        selected = to;
    }

    void updateSelected() {
        boolean all = true;
        for (JunkChild child : items) {
            // A logical AND over all entries: one unselected entry makes the group false.
            all &= child.selected;
        }
        selected = all;
    }
}
