/*
 * Sends click and impression reports for a native ad and, on click, opens the ad's landing URL.
 * Both calls take their fields from the AdBaseData held by the impression checker, and both do
 * nothing unless the checker has already seen the view on screen.
 */
package com.zalvilor.ownadsdk.nativeview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.zalvilor.ownadsdk.HkOwnNativeAd;
import com.zalvilor.ownadsdk.devices.AdBaseData;
import com.zalvilor.ownadsdk.report.RepoClick;
import com.zalvilor.ownadsdk.report.RepoShow;
import com.zalvilor.ownadsdk.report.RepoUtil;

final class NativeAdRepoCenter {
    public static void repoClick(AdImpressionChecker imp, Context context, HkOwnNativeAd nativeAd) {
        if (nativeAd != null && context != null && imp != null && imp.isImpression()) {
            AdBaseData data = imp.getRepoData();
            if (data != null) {
                // The space key stays 0 when the value is empty or cannot be parsed, since the
                // exception is swallowed; "12" gives 12, "ab" gives 0.
                int spaceKey = 0;
                try {
                    if (!TextUtils.isEmpty(data.getSpacekey())) {
                        spaceKey = Integer.parseInt(data.getSpacekey());
                    }
                } catch (Exception e) {
                }
                // 发起点击监测
                RepoClick clickRepoData = new RepoClick(spaceKey, data.getAdgroupid(), data.getAdid(),
                        data.getUid(), data.getAdsetid(), data.getAppshowtype(), data.getTk(),
                        data.getBid(), data.getBidtype(), data.getPkgname(), data.getLandingPage() + "");
                // The report goes out before the browser is opened, so a missing or bad URL still
                // leaves the click recorded.
                RepoUtil.repo(context, clickRepoData);
                // 点击跳转处理
                try {
                    String url = data.getUrl();
                    if (TextUtils.isEmpty(url)) {
                        return;
                    }
                    if (!url.startsWith("http")) {
                        url = "http://" + url;
                    }
                    Intent intent = new Intent();
                    // The new-task flag is needed because the context may not be an Activity; any
                    // failure to start, such as no app handling the URL, is swallowed.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    context.startActivity(intent);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 展示监测
     */
    public static void repoImpression(AdImpressionChecker imp, Context context, HkOwnNativeAd nativeAd) {
        if (nativeAd != null && context != null && imp != null && imp.isImpression()) {
            AdBaseData data = imp.getRepoData();
            if (data != null) {
                int spaceKey = 0;
                try {
                    if (!TextUtils.isEmpty(data.getSpacekey())) {
                        spaceKey = Integer.parseInt(data.getSpacekey());
                    }
                } catch (Exception e) {
                }
                RepoShow showRepoData = new RepoShow(spaceKey, data.getAdgroupid(), data.getAdid(),
                        data.getUid(), data.getAdsetid(), data.getAppshowtype(), data.getTk(),
                        data.getBid(), data.getBidtype(), data.getPkgname(), data.getLandingPage() + "");
                // Unlike repoClick, nothing is opened; this runs from the checker's first passing
                // pre-draw through NativeAdView.onImpression.
                RepoUtil.repo(context, showRepoData);
            }
        }
    }
}
