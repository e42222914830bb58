/*
 * A plain row holder for the white-list tables' columns: id, process_name, title and checked.
 */
package com.jalvavo.newcleaner.junk.db.whitelist;

/** A row of a junk white list: the package (or path) left alone, its title and checked state. */
public class WhiteListEntry {
    private long id;
    private String processName;
    private String title;
    /**
     * A public int that mirrors the INTEGER column; subclasses read it directly, and
     * JunkApkWhiteItem treats any nonzero value as checked.
     */
    public int checked;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getProcessName() {
        return processName;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
