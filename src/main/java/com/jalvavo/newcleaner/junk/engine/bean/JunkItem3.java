/*
 * Copies made with the copy constructor get fresh path and id lists filled with the source's
 * elements, so adding to a copy leaves the source untouched; String fields are shared references.
 * type is final and so cannot change after construction. The two id lists have adders but no
 * getters here, and size and count are set on their own, so they do not follow the path list.
 */
package com.jalvavo.newcleaner.junk.engine.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A media junk entry (such as obsolete thumbnails): its files, their size and count, and the
 * media ids they stand for. Copies start from the entry they copy, so a scan can grow one.
 */
public class JunkItem3 {
    /**
     * Final and set only by the constructors, so a grown copy keeps its source's type.
     */
    private final int type;
    /**
     * getPaths returns this live list, so adding to it through the getter changes the entry.
     */
    private final List<String> paths = new ArrayList<>();
    private final List<Integer> thumbnailIds = new ArrayList<>();
    private final List<Integer> imageIds = new ArrayList<>();
    /**
     * Not updated by addPath; it holds the byte total only once setSize is called, with count
     * handled the same way through setCount.
     */
    private long size;
    private int count;
    private String title;
    private String description;
    private boolean selected;
    private int riskLevel;
    private int advice;
    private String moduleId;
    private boolean inCache;

    public JunkItem3(int type) {
        this.type = type;
    }

    public JunkItem3(JunkItem3 from) {
        // Delegating first fixes type and leaves the final lists built before the addAll calls
        // fill them.
        this(from.type);
        // Element-by-element copies into this object's own lists. The Integer ids and Strings are
        // immutable, so sharing those elements is harmless.
        paths.addAll(from.paths);
        thumbnailIds.addAll(from.thumbnailIds);
        imageIds.addAll(from.imageIds);
        size = from.size;
        count = from.count;
        title = from.title;
        description = from.description;
        selected = from.selected;
        riskLevel = from.riskLevel;
        advice = from.advice;
        moduleId = from.moduleId;
        inCache = from.inCache;
    }

    public int getType() {
        return type;
    }

    public void addPath(String path) {
        paths.add(path);
    }

    public List<String> getPaths() {
        return paths;
    }

    public void addThumbnailId(int id) {
        thumbnailIds.add(id);
    }

    public void addImageId(int id) {
        imageIds.add(id);
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setRiskLevel(int riskLevel) {
        this.riskLevel = riskLevel;
    }

    public void setAdvice(int advice) {
        this.advice = advice;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public void setInCache(boolean inCache) {
        this.inCache = inCache;
    }

    /** The description shown for the entry. */
    public String getValue() {
        return description;
    }
}
