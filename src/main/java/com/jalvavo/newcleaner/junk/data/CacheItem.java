/*
 * Holds one entry with two uses: the cache fields (key, cacheSize, appName), which are read back
 * through getters, and the running-app fields that a process scan fills through setters. setLabel
 * writes the same appName field that the cache getter returns, so both uses share it. Of the
 * process fields, only packageName, pid and memory can be read back, and isRemovable combines
 * stoppable with ignored. ScanSummary.finish adds up getMemory over a list of these items.
 */
package com.jalvavo.newcleaner.junk.data;

import android.content.ComponentName;

import java.util.ArrayList;
import java.util.List;

/**
 * An item of the scan cache, also a cleaned-item payload of the engine's event 16; and a running
 * app as the process scan (RunningProcessScanner) reports it.
 */
public class CacheItem {
    /**
     * key and cacheSize have getters but no setters, so an item built here keeps null and 0 for
     * them.
     */
    private String key;
    private long cacheSize;
    private String appName;

    /** The states of a running app's services. */
    public enum ProcessState {
        /**
         * The start value of processState; it holds until setProcessState is called.
         */
        NORMAL,
        /** A foreground service only the system may stop. */
        WITH_ROOT
    }

    /** Left out of the process scan's list. */
    public boolean ignored;
    /** 4 system app, 2 other. */
    public int kind;
    private String packageName;
    private int uid;
    private int pid;
    private String stat;
    private int flags;
    /**
     * Starts true, so an item counts as user-visible until setUserVisible(false) is called.
     */
    private boolean userVisible = true;
    private int groupLevel;
    private boolean stoppable;
    private boolean account;
    private int accountValue;
    private boolean unusedService;
    private boolean abnormalMemory;
    private boolean cloudControlled;
    private int adviceLevel;
    private int socialLevel;
    private boolean dependUid;
    private int category;
    /**
     * Final and never replaced; addService only appends to it.
     */
    private final List<ComponentName> services = new ArrayList<>();
    private ProcessState processState = ProcessState.NORMAL;
    private int serviceCount;
    private long lastActive;
    private long memory;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setStat(String stat) {
        this.stat = stat;
    }

    public void setLabel(String label) {
        this.appName = label;
    }

    public void setUserVisible(boolean userVisible) {
        this.userVisible = userVisible;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setGroupLevel(int groupLevel) {
        this.groupLevel = groupLevel;
    }

    public void setStoppable(boolean stoppable) {
        this.stoppable = stoppable;
    }

    /** True when the app may be stopped. */
    public boolean isRemovable() {
        // Both conditions must hold. For example, stoppable true with ignored true gives false,
        // and stoppable false always gives false.
        return stoppable && !ignored;
    }

    /**
     * Sets the flag and its value together; the value is stored even when account is false.
     */
    public void setAccount(boolean account, int value) {
        this.account = account;
        this.accountValue = value;
    }

    public void setUnusedService(boolean unusedService) {
        this.unusedService = unusedService;
    }

    public void setAbnormalMemory(boolean abnormalMemory) {
        this.abnormalMemory = abnormalMemory;
    }

    public void setCloudControlled(boolean cloudControlled) {
        this.cloudControlled = cloudControlled;
    }

    public void setAdviceLevel(int adviceLevel) {
        this.adviceLevel = adviceLevel;
    }

    public void setSocialLevel(int socialLevel) {
        this.socialLevel = socialLevel;
    }

    public void setDependUid(boolean dependUid) {
        this.dependUid = dependUid;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void addService(ComponentName service) {
        // Appends without checking, so the same service can be listed twice.
        services.add(service);
    }

    public void setProcessState(ProcessState processState) {
        this.processState = processState;
    }

    public void setServiceCount(int serviceCount) {
        this.serviceCount = serviceCount;
    }

    public void setLastActive(long lastActive) {
        this.lastActive = lastActive;
    }

    public long getMemory() {
        return memory;
    }

    /**
     * ScanSummary.finish adds this value into its total, so every item in one summary should use
     * the same unit.
     */
    public void setMemory(long memory) {
        this.memory = memory;
    }

    public String getKey() {
        return key;
    }

    public long getCacheSize() {
        return cacheSize;
    }

    public String getAppName() {
        return appName;
    }
}
