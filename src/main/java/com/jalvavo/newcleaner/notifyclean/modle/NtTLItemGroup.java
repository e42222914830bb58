/*
 * Groups time-line entries under one package and post time; the copy constructor makes a deep
 * copy.
 */
package com.jalvavo.newcleaner.notifyclean.modle;

import java.util.LinkedList;

/**
 * The time-line items of one package, newest first; postTime is that of the newest item.
 */
public class NtTLItemGroup {
    /**
     * Public and mutable, so callers add and remove entries directly.
     */
    public LinkedList<NtTLItem> items = new LinkedList<>();
    private String pkgName;
    private long postTime;

    public NtTLItemGroup() {
    }

    /**
     * Copies every entry into a new NtTLItem, so changes to the copy's list or entries leave the
     * source untouched.
     */
    public NtTLItemGroup(NtTLItemGroup other) {
        pkgName = other.pkgName;
        postTime = other.postTime;
        for (NtTLItem item : other.items) {
            items.addLast(new NtTLItem(item));
        }
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public long getPostTime() {
        return postTime;
    }

    public void setPostTime(long postTime) {
        this.postTime = postTime;
    }
}
