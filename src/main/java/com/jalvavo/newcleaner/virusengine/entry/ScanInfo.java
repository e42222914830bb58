/*
 * Result holder passed to IScanListener and IRealTimeScanListener; its fields are public and can
 * be changed after it is built.
 */
package com.jalvavo.newcleaner.virusengine.entry;

/**
 * The verdict on one scanned app. state 1 is a malicious app, 0 a clean one; riskLevel 0 is a
 * virus, 2 a risk and -10001 no verdict.
 */
public class ScanInfo {
    public int scanType;
    public String packageName;
    public String virusName;
    public String virusDescription;
    public int state;
    public String appName;
    public String riskType;
    public int riskLevel;
    public String suggest;

    /**
     * Two int codes, state and riskLevel, sit among the strings, so swapping them still compiles;
     * keep to the field order.
     */
    public ScanInfo(int scanType, String packageName, String virusName, String virusDescription,
                    int state, String appName, String riskType, int riskLevel, String suggest) {
        this.scanType = scanType;
        this.packageName = packageName;
        this.virusName = virusName;
        this.virusDescription = virusDescription;
        this.state = state;
        this.appName = appName;
        this.riskType = riskType;
        this.riskLevel = riskLevel;
        this.suggest = suggest;
    }

    @Override
    public String toString() {
        // Leaves out the description, app name, risk type and suggestion.
        return "ScanInfo{" + packageName + ", state=" + state + ", riskLevel=" + riskLevel + ", virusName=" + virusName + '}';
    }
}
