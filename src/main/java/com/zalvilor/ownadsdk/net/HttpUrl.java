/*
 * Holds endpoint path constants; Get_Ad is Base_Url followed by "/getAd".
 */
package com.zalvilor.ownadsdk.net;

public @interface HttpUrl {
    String Base_Url = "";
    String Get_Ad = Base_Url + "/getAd";
}
