// Stand-in for DU ads' AdWrapper interface (the DU SDK is not served): what one network's ad offers.
package com.duapps.ad.entity.wrapper;

import android.view.View;

import com.duapps.ad.AdOptions;
import com.duapps.ad.AdSettings;
import com.duapps.ad.entity.info.AdEntityInfo;

import java.util.List;

public interface AdWrapper {
    boolean isValid2();
    void destroy();
    String getTitle();
    String getDescription();
    String getImageUrl();
    float getRating();
    void reset();
    void setConfig(AdSettings config);
    void show(View clickableView);
    void showAd(View clickableView, List<View> creativeViews);
    Object getAdObject();
    Object getAdInstance();
    String getButtonText();
    void setTrackingId(String trackingId);
    String getTrackingId();
    void setOptions(AdOptions options);
    String getAdChoicesUrl();
    String getCallToAction();
    String getSocialContext();
    int getType();
    AdEntityInfo getEntity();
    String getSource();
    String getSourceTag();
    int getPriority();
}
