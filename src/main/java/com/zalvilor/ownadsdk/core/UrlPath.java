package com.zalvilor.ownadsdk.core;

/**
 * Server endpoints; GET_AD is the address AdController posts ad requests to.
 */
public interface UrlPath {
    String BASE_PATH = "https://adserver.example";
    String GET_AD = BASE_PATH + "/getAd";

    String AD_INSTALL = BASE_PATH + "/adInstall";

}
