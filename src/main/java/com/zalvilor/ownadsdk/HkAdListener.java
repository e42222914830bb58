/*
 * Receives the outcome of an ad load: either the list of loaded ads or a load error.
 */
package com.zalvilor.ownadsdk;

import java.util.List;

/**
 * Result of AdController.loadAd, called on the UI thread.
 */
public interface HkAdListener {
    void loaded(List<HkOwnNativeAd> ads);

    void failed(AdLodeError error);
}
