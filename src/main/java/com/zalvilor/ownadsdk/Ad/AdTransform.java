/*
 * Converts raw ad entries into native ad objects, keeping list order and copying title, image,
 * logo, description and button text. Each one also gets an AdBaseData built from the entry and the
 * space code. An empty input list gives an empty output list.
 */
package com.zalvilor.ownadsdk.Ad;

import android.support.annotation.NonNull;

import com.zalvilor.ownadsdk.HkOwnNativeAd;
import com.zalvilor.ownadsdk.devices.AdBaseData;

import java.util.ArrayList;
import java.util.List;

public class AdTransform {

    public static List<HkOwnNativeAd> transForm(@NonNull List<AdObj> adObjList, String spaceCode){
        List<HkOwnNativeAd> hkOwnNativeAdList = new ArrayList<>();
        for (AdObj adObj: adObjList){
            HkOwnNativeAd ad = new HkOwnNativeAd()
                    .setAdTitle(adObj.getTitle())
                    .setAdImages(adObj.getImage())
                    .setAdIcons(adObj.getLogo())
                    .setAdDescription(adObj.getDes())
                    .setCallToAction(adObj.getButtonTxt());

            AdBaseData adBaseData = new AdBaseData(adObj,spaceCode);
            ad.setBaseData(adBaseData);
            hkOwnNativeAdList.add(ad);
        }

        return hkOwnNativeAdList;
    }
}
