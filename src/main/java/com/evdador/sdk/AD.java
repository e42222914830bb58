/*
 * Two public fields, set by callers: the package of the ad and its source.
 */
package com.evdador.sdk;

/**
 * The SDK's common form of an ad, which BaseAd.convert returns.
 */
public class AD {
    public String packageName;
    public AdSource source;
}
