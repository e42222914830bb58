/*
 * A write-mostly holder: setters record the package, name, rule and classification codes, and
 * getSize is the only value read back.
 */
package com.jalvavo.newcleaner.junk.engine.bean;

/**
 * A cleaned-item payload of the engine's event 16, carrying its size in bytes; and an APK a
 * package's cache rules name (CacheScanTask).
 */
public class ApkJunk {
    /**
     * A long, so sizes above 2 GiB fit.
     */
    private long size;
    private String packageName;
    private String name;
    private int cleanType;
    /**
     * A byte, so setScanLevel only takes values from -128 to 127.
     */
    private byte scanLevel;
    private int category;
    private int adFlag;
    private int pathType;
    private String ruleId;

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCleanType(int cleanType) {
        this.cleanType = cleanType;
    }

    public void setScanLevel(byte scanLevel) {
        this.scanLevel = scanLevel;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setAdFlag(int adFlag) {
        this.adFlag = adFlag;
    }

    public void setPathType(int pathType) {
        this.pathType = pathType;
    }

    /**
     * ruleId is kept as a String here, while RecordManager takes rule ids as int.
     */
    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    /**
     * The item's size in bytes, as the event 16 payload carries it.
     */
    public long getSize() {
        return size;
    }
}
