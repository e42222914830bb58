package com.zalvilor.ownadsdk.core;

/**
 * Server endpoints; GET_AD is the address AdController posts ad requests to. The settings
 * ownadsdk.ad_server and ownadsdk.log_server (system properties) point them at another host.
 */
public interface UrlPath {
    String BASE_PATH = System.getProperty("ownadsdk.ad_server", "https://adserver.example");
    String LOG = System.getProperty("ownadsdk.log_server", "https://log.example") + "/api/log";
    String GET_AD = BASE_PATH + "/getAd";

    String AD_INSTALL = BASE_PATH + "/adInstall";

}
