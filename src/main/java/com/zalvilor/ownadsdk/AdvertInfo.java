/*
 * Describes one ad request: a space code, an ad count and an app code. All three are final and set
 * only by the constructor, which checks none of them, so null codes or a zero count pass straight
 * through.
 */
package com.zalvilor.ownadsdk;

/**
 * What an ad request asks for: the ad space, how many ads, and the app.
 */
public class AdvertInfo {
    private final String spaceCode;
    private final int adCount;
    private final String appCode;

    public AdvertInfo(String spaceCode, int adCount, String appCode) {
        this.spaceCode = spaceCode;
        this.adCount = adCount;
        this.appCode = appCode;
    }

    public String getSpaceCode() {
        return spaceCode;
    }

    public int getAdCount() {
        return adCount;
    }

    public String getAppCode() {
        return appCode;
    }
}
