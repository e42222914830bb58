/*
 * A mutable record of one found piece of junk, filled through setters; many of its fields have a
 * setter but no getter here. size and type are protected so that JunkScanItem can add to them
 * directly. The package name is not stored on its own but read from the stored PackageInfo. A
 * Folder item is described by path alone, while a File item keeps its files in paths and its first
 * file in path.
 */
package com.jalvavo.newcleaner.junk.engine.bean;

import android.content.pm.PackageInfo;

import java.util.ArrayList;

/**
 * A piece of junk the engine found: its size in bytes and its CleanerConstants.CacheType; for an
 * app cache found by CacheScanTask also its app, folder (or files), the rule that found it and
 * what measuring it gave.
 */
public class JunkItem {
    /**
     * Bytes. JunkScanItem adds to it through addPath and addSize, while setSize replaces it
     * outright.
     */
    protected long size;
    /**
     * A CleanerConstants.CacheType value; the no-argument constructor leaves it 0, which matches
     * none of those constants (1 to 8).
     */
    protected int type;
    /**
     * The only source of getPackageName here, which is null while this is unset.
     */
    private PackageInfo packageInfo;
    private String displayName;
    private String summary;
    private String groupName;
    private String cleanTypeLabel;
    private boolean recommended;
    private boolean checked;
    private boolean ignored;
    /**
     * New items default to Folder, so a File item has to be marked with setCategory.
     */
    private JunkInfo.JunkCategory category = JunkInfo.JunkCategory.Folder;
    private String path;
    /**
     * Final and never null. getPaths returns this live list, so a caller that adds to it changes
     * this item.
     */
    private final ArrayList<String> paths = new ArrayList<>();
    private int ruleId;
    private int typeInfo;
    private int keepDays;
    private int defaultKeepDays;
    private int status;
    private int sortOrder;
    private int scanMode;
    private byte scanLevel;
    private int fileType;
    private int sourceType;
    private byte categoryCode;
    private int extraType;
    private int adFlag;
    private int contentType;
    private long fileCount;
    private long folderCount;
    private int fileTotal;
    private int folderTotal;
    private int emptyFolderTotal;
    private String scanInfo;

    public JunkItem() {
    }

    public JunkItem(int type) {
        this.type = type;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getType() {
        return type;
    }

    /**
     * Writes the same field that getType reads.
     */
    public void setCacheType(int type) {
        this.type = type;
    }

    public void setPackageInfo(PackageInfo packageInfo) {
        this.packageInfo = packageInfo;
    }

    public String getPackageName() {
        return packageInfo == null ? null : packageInfo.packageName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setCleanTypeLabel(String cleanTypeLabel) {
        this.cleanTypeLabel = cleanTypeLabel;
    }

    public boolean isRecommended() {
        return recommended;
    }

    public void setRecommended(boolean recommended) {
        this.recommended = recommended;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isIgnored() {
        return ignored;
    }

    public void setIgnored(boolean ignored) {
        this.ignored = ignored;
    }

    public JunkInfo.JunkCategory getCategory() {
        return category;
    }

    public void setCategory(JunkInfo.JunkCategory category) {
        this.category = category;
    }

    /** The folder (or, for a File item, the first file) found. */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** A File item's files. */
    public ArrayList<String> getPaths() {
        return paths;
    }

    public void addPath(String path) {
        paths.add(path);
    }

    /** True for the app's own cache folder, Android/data/PACKAGE/cache. */
    public boolean isStandardCache() {
        // Example: with package com.example.app, the path
        // /storage/emulated/0/Android/data/com.example.app/cache gives true. The same path with a
        // trailing slash, or a subfolder such as .../cache/img, gives false, because endsWith
        // needs an exact ending.
        return path != null && getPackageName() != null && path.endsWith("/Android/data/" + getPackageName() + "/cache");
    }

    public int getRuleId() {
        return ruleId;
    }

    /**
     * Sets both values together; in this class getRuleId can only return a value stored here.
     */
    public void setTypeInfo(int typeInfo, int ruleId) {
        this.typeInfo = typeInfo;
        this.ruleId = ruleId;
    }

    /** Only files older than this many days count (0: all). */
    public int getKeepDays() {
        return keepDays;
    }

    public void setKeepDays(int keepDays) {
        this.keepDays = keepDays;
    }

    /**
     * Kept apart from keepDays: setting one never changes the other.
     */
    public void setDefaultKeepDays(int defaultKeepDays) {
        this.defaultKeepDays = defaultKeepDays;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setScanMode(int scanMode) {
        this.scanMode = scanMode;
    }

    public void setScanLevel(byte scanLevel) {
        this.scanLevel = scanLevel;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setCategoryCode(byte categoryCode) {
        this.categoryCode = categoryCode;
    }

    public void setExtraType(int extraType) {
        this.extraType = extraType;
    }

    public void setAdFlag(int adFlag) {
        this.adFlag = adFlag;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public void setFileCount(long fileCount) {
        this.fileCount = fileCount;
    }

    public void setFolderCount(long folderCount) {
        this.folderCount = folderCount;
    }

    public void setFileTotal(int fileTotal) {
        this.fileTotal = fileTotal;
    }

    public void setFolderTotal(int folderTotal) {
        this.folderTotal = folderTotal;
    }

    public void setEmptyFolderTotal(int emptyFolderTotal) {
        this.emptyFolderTotal = emptyFolderTotal;
    }

    public void setScanInfo(String scanInfo) {
        this.scanInfo = scanInfo;
    }
}
