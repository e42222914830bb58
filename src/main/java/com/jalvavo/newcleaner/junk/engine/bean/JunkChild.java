/*
 * Wraps a JunkScanItem, copying its size, icon, package and checked state once at construction.
 * Selection changes write through to the item's checked flag, and toggleSelected then makes the
 * owning group recompute its all-selected flag.
 */
package com.jalvavo.newcleaner.junk.engine.bean;

/**
 * A JunkGroup's entry for one scan item; selecting it chooses the item for cleaning.
 */
public class JunkChild {
    public final JunkScanItem item;
    final JunkGroup group;
    public long size;
    public int iconResId;
    public String packageName;
    public boolean selected;

    public JunkChild(JunkGroup group, JunkScanItem item) {
        this.group = group;
        this.item = item;
        // Copied once, so later size changes on the item do not show here.
        this.size = item.getSize();
        this.iconResId = item.iconResId;
        this.packageName = item.getPackageName();
        this.selected = item.isChecked();
    }

    public String getName() {
        return item.getName();
    }

    public void toggleSelected() {
        setSelected(!selected);
        group.updateSelected();
    }

    /**
     * Leaves the group's flag untouched; JunkGroup.toggleSelected relies on that and sets its own
     * flag after the loop.
     */
    void setSelected(boolean selected) {
        this.selected = selected;
        item.setChecked(selected);
    }
}
