/*
 * Loads native ads for one ad space. loadAd first hands any cached reply stored under the space
 * code to the listener, then posts device data plus count, app code and space code to the ad
 * server and sends a request report. The inner AdCallBack parses the reply through getRespondBean,
 * updates or clears the cache, sends per-ad success reports and builds native ads through
 * AdTransform. loadAd and the callback share context, advertInfo, mHkAdListener, cacheData and
 * isLoading. A non-null cacheData means the listener was already served from cache, so network
 * results then only refresh the cache and are not delivered again.
 */
package com.zalvilor.ownadsdk.core;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.RequiresPermission;
import android.text.TextUtils;
import android.view.View;

import com.zalvilor.ownadsdk.Ad.AdObj;
import com.zalvilor.ownadsdk.Ad.AdRespondBean;
import com.zalvilor.ownadsdk.Ad.AdTransform;
import com.zalvilor.ownadsdk.AdLodeError;
import com.zalvilor.ownadsdk.AdvertInfo;
import com.zalvilor.ownadsdk.HkAdListener;
import com.zalvilor.ownadsdk.HkImage;
import com.zalvilor.ownadsdk.HkOwnNativeAd;
import com.zalvilor.ownadsdk.Thread.ThreadHelper;
import com.zalvilor.ownadsdk.devices.DeviceInfos;
import com.zalvilor.ownadsdk.net.HttpImageRequest;
import com.zalvilor.ownadsdk.net.HttpPostRequest;
import com.zalvilor.ownadsdk.net.HttpRequestParam;
import com.zalvilor.ownadsdk.net.NetWorkUtil;
import com.zalvilor.ownadsdk.net.ResponseBody;
import com.zalvilor.ownadsdk.net.core.NetCallBack;
import com.zalvilor.ownadsdk.report.RepoRequest;
import com.zalvilor.ownadsdk.report.RepoRequestFail;
import com.zalvilor.ownadsdk.report.RepoRequestSucc;
import com.zalvilor.ownadsdk.report.RepoUtil;
import com.zalvilor.ownadsdk.utils.CacheUtil;
import com.zalvilor.ownadsdk.utils.L;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdController {
    private Context context;
    private String unid;

    private HkAdListener mHkAdListener;

    /**
     * Ad entries from the latest network reply with the success code; each such reply replaces
     * them.
     */
    private List<AdObj> mAdObjs;

    private AdvertInfo advertInfo;
    private CacheUtil cacheUtil;

    /**
     * True from the start of loadAd until the network callback or the offline branch ends; while
     * true, loadAd returns at once.
     */
    private boolean isLoading;//当前控制器，是否正在请求广告

    /**
     * Raw cached reply body used for the current load, or null; every network-side delivery to the
     * listener checks it and is skipped when it is set.
     */
    private String cacheData;

    public AdController(String unid) {
        this.unid = unid;
        this.cacheData = null;
    }

    @RequiresPermission(value = Manifest.permission.INTERNET)
    public void loadAd(Context context, AdvertInfo advertInfo, HkAdListener hkAdListener) {
        // A call made during a running request is dropped entirely, including its new listener,
        // context and advertInfo.
        if (isLoading){
            return;
        }
        isLoading = true;
        this.mHkAdListener = hkAdListener;
        this.context = context;
        this.advertInfo = advertInfo;
        // Reset before the cache read so a cached reply from an earlier load does not silence this
        // load's network results.
        cacheData = null;

        // The cache helper is created once, from the context of the first load, and reused by
        // later loads.
        if (cacheUtil == null) {
            cacheUtil = CacheUtil.get(context);
        }

        // Cached ads go to the listener before the network check, so a device without network can
        // still receive ads.
        if (advertInfo != null){
            setCacheToHkAdListener(cacheUtil.getAsString(advertInfo.getSpaceCode()));
        }

        boolean isEnable = NetWorkUtil.IsNetWorkEnable(context);
        if (isEnable) {
            // The request body is the device JSON with three ad fields added; without advertInfo
            // only the device data is sent.
            JSONObject object = DeviceInfos.getDevices(context).toJson();

            if (advertInfo != null) {
                try {
                    object.put("adCount", advertInfo.getAdCount());
                    object.put("appCode", advertInfo.getAppCode());
                    object.put("spaceCode", advertInfo.getSpaceCode());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The post is asynchronous; AdCallBack later clears isLoading and decides what the
            // listener receives.
            HttpRequestParam httpRequestParam = new HttpRequestParam();
            new HttpPostRequest(UrlPath.GET_AD)
                    .ansyPost(httpRequestParam.setParams("data", object.toString()), new AdCallBack());


            // An empty or non-numeric space code becomes 0 for the report; for example "1203"
            // gives 1203 and "abc" gives 0.
            int spaceCode = 0;
            try {
                if (!TextUtils.isEmpty(advertInfo.getSpaceCode())) {
                    spaceCode = Integer.parseInt(advertInfo.getSpaceCode());
                }
            } catch (Exception e) {

            }

            if (advertInfo != null) {
                RepoRequest repoRequest = new RepoRequest(spaceCode, advertInfo.getAdCount());
                RepoUtil.repo(context, repoRequest);
            }
        } else {
            // The offline failure is reported only when no cached ads were delivered, and the
            // listener is called directly on the caller's thread.
            if (mHkAdListener != null && cacheData == null){//如果本地没有
                mHkAdListener.failed(AdLodeError.NETWORK_NOT_ENABLE);
            }
            isLoading = false;
        }
    }

    public void registView(View... views) {


    }


    /**
     * True before any load and whenever no request is running; it does not tell whether ads
     * actually arrived.
     */
    public boolean isLoaded(){
        return !isLoading;
    }


    /**
     * Missing keys fall back to org.json defaults: 0 for ints, an empty string for strings and NaN
     * for bid. Text that is not valid JSON is logged and yields a bean with resultCode 0 and null
     * responseData, which the callback maps to UNKNOWN_ERROR. A null body gives null.
     */
    private AdRespondBean getRespondBean(String body) {
        if (body == null) {
            return null;
        }
        AdRespondBean adRespondBean = new AdRespondBean();
        try {
            JSONObject object = new JSONObject(body);

            adRespondBean.setResultCode(object.optInt("resultCode"));
            adRespondBean.setResultMsg(object.optString("resultMsg"));
            adRespondBean.setCache(object.optInt("cache"));

            JSONArray responseData = object.optJSONArray("responseData");
            List<AdObj> adObjs = new ArrayList<>();
            // Array items that are not JSON objects are skipped, so the list can be shorter than
            // the array.
            if (responseData != null && responseData.length() > 0) {
                for (int i = 0; i < responseData.length(); i++) {
                    JSONObject response = responseData.optJSONObject(i);
                    if (response != null) {
                        AdObj adObj = new AdObj();
                        adObj.setAdId(response.optInt("adId"));
                        adObj.setAdgroupId(response.optInt("adgroupId"));
                        adObj.setAdsetId(response.optInt("adsetId"));
                        adObj.setAppShowType(response.optInt("appShowType"));
                        adObj.setBid(response.optDouble("bid"));
                        adObj.setBidType(response.optString("bidType"));
                        adObj.setButtonTxt(response.optString("buttonTxt"));
                        adObj.setDes(response.optString("des"));
                        adObj.setImage(response.optString("image"));
                        adObj.setLandingPage(response.optInt("landingPage"));
                        adObj.setLogo(response.optString("logo"));
                        adObj.setPkgName(response.optString("packageName"));
                        adObj.setTitle(response.optString("title"));
                        adObj.setUid(response.optInt("uid"));
                        adObj.setUrl(response.optString("url"));
                        adObj.setTk(response.optString("tk"));
                        adObjs.add(adObj);
                    }
                }
            }
            // An absent or empty array yields an empty list, not null.
            adRespondBean.setResponseData(adObjs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return adRespondBean;
    }

    /**
     * Downloads the image asynchronously, decodes the bytes with BitmapFactory and stores the
     * result on hkImage. decodeByteArray returns null for undecodable bytes, and that null is
     * stored as is; a failed download is only logged.
     */
    private void loadImage(final HkImage hkImage) {
        final String imageUrl = hkImage.getImageUrl();
        new HttpImageRequest(imageUrl).ansyGet(null, new NetCallBack<byte[]>() {
            @Override
            public void success(ResponseBody<byte[]> responseBody) {
                byte[] bodyBytes = responseBody.getResponBody();
                Bitmap bitmap = BitmapFactory.decodeByteArray(bodyBytes, 0, bodyBytes.length);
                hkImage.setBitmap(bitmap);
                L.e("  下载成功");
            }

            @Override
            public void failed(ResponseBody responseBody) {
                L.e(imageUrl + "  图片下载失败");
            }
        });
    }

    /**
     * Handles the ad request reply; whenever cacheData is non-null, the listener gets neither ads
     * nor failures from here, because cached ads were already delivered for this load.
     */
    private class AdCallBack implements NetCallBack<String> {

        @Override
        public void success(ResponseBody<String> responseBody) {
            // Cleared first so that every early return below leaves the controller ready for
            // another load.
            isLoading = false;
            if (responseBody == null) {
                L.e("response is null");
                // These early failures call the listener directly on the callback's thread, while
                // the later paths post through ThreadHelper.runOnUiThread.
                if (cacheData == null && mHkAdListener != null) {//如果本地没有
                    mHkAdListener.failed(AdLodeError.UNKNOWN_ERROR);
                }
                return;
            }
            String responBody = responseBody.getResponBody();
            if (TextUtils.isEmpty(responBody)) {
                L.e("responBody is null");
                if (cacheData == null && mHkAdListener != null) {//如果本地没有
                    mHkAdListener.failed(AdLodeError.UNKNOWN_ERROR);
                }
                return;
            }

            final AdRespondBean adRespondBean = getRespondBean(responBody);
            if (adRespondBean == null) {
                L.e("adRespondBean is null");
                if (cacheData == null && mHkAdListener != null) {//如果本地没有
                    mHkAdListener.failed(AdLodeError.UNKNOWN_ERROR);
                }
                return;
            }
            // The cache is written before the result code is checked, so a reply with cache 1 is
            // stored even when its code is not 81000; the next load's cache read then discards it.
            // With any other cache value, the stored entry is removed only if one was read for
            // this load.
            if (cacheUtil != null && advertInfo != null) {
                if (adRespondBean.getCache() == 1) {
                    cacheUtil.put(advertInfo.getSpaceCode(), responBody);
                } else {
                    if (cacheData != null) {
                        cacheUtil.remove(advertInfo.getSpaceCode());
                    }
                }
            }
            final int resultCode = adRespondBean.getResultCode();
            // 81000 is the only code taken as success; every other code goes through
            // transformErrorCode.
            if (resultCode == 81000) {
                mAdObjs = adRespondBean.getResponseData();
                if (mAdObjs == null) {
                    if (cacheData == null && mHkAdListener != null) {//如果本地没有
                        mHkAdListener.failed(AdLodeError.UNKNOWN_ERROR);
                    }
                    return;
                }
                if (mAdObjs != null && mAdObjs.size() > 0) {
                    // Same parse as in loadAd: 0 when the space code is missing or not numeric.
                    int spaceCode = 0;
                    try {
                        if (!TextUtils.isEmpty(advertInfo.getSpaceCode())) {
                            spaceCode = Integer.parseInt(advertInfo.getSpaceCode());
                        }
                    } catch (Exception e) {

                    }
                    // One success report per returned ad, carrying its ids, bid data, package name
                    // and landing page as text.
                    for (AdObj adObj : mAdObjs) {
                        RepoUtil.repo(context, new RepoRequestSucc(spaceCode, adObj.getAdgroupId(), adObj.getAdId(), adObj.getUid(), adObj.getAdsetId(), adObj.getAppShowType(), adObj.getTk(), adObj.getBid(), adObj.getBidType(), adObj.getPkgName(), "" + adObj.getLandingPage()));
                    }
                }
                // An empty ad list still reaches loaded, as an empty list of native ads.
                final List<HkOwnNativeAd> hkAds = AdTransform.transForm(mAdObjs, advertInfo == null ? null : advertInfo.getSpaceCode());
                Runnable runnable = new Runnable(){
                    @Override
                    public void run() {
                        if (mHkAdListener != null) {
                            mHkAdListener.loaded(hkAds);
                        }
                    }
                };

                // Network ads are delivered only when no cached ads were given for this load; in
                // that case the cache is refreshed but loaded is not called a second time.
                if(cacheData == null && mHkAdListener != null){
                    ThreadHelper.runOnUiThread(runnable);
                }

                L.e(adRespondBean == null ? " 空  " : adRespondBean.toString());
            } else {
                // The result code is mapped when the runnable runs; for example 81001 becomes
                // NOT_AD.
                Runnable runnable = new Runnable(){
                    @Override
                    public void run() {
                        if (mHkAdListener != null) {
                            mHkAdListener.failed(transformErrorCode(resultCode));
                        }
                    }
                };

                if(cacheData == null && mHkAdListener != null){
                    ThreadHelper.runOnUiThread(runnable);
                }
            }
        }

        @Override
        public void failed(ResponseBody<String> responseBody) {
            int spaceCode = 0;
            try {
                if (!TextUtils.isEmpty(advertInfo.getSpaceCode())) {
                    spaceCode = Integer.parseInt(advertInfo.getSpaceCode());
                }
            } catch (Exception e) {

            }
            RepoRequestFail repoRequestFail = new RepoRequestFail(spaceCode);
            RepoUtil.repo(context, repoRequestFail);
            isLoading = false;
            L.e("广告请求失败: " + responseBody.getCode() + "   " + responseBody.getResponBody());
            final int errorCode = responseBody.getCode();
            Runnable runnable = new Runnable(){
                @Override
                public void run() {
                        mHkAdListener.failed(transformErrorCode(errorCode));
                }
            };

            if(cacheData == null && mHkAdListener != null){
                ThreadHelper.runOnUiThread(runnable);
            }
        }

        /**
         * Maps both server result codes (81001 and 82000 to 82003) and transport codes (5 to 9) to
         * AdLodeError. 82002 and 8 both give APP_NOT_EXIST, and any other code, such as 0 from an
         * unparsable reply, gives UNKNOWN_ERROR.
         */
        private AdLodeError transformErrorCode(int errorCode) {
            AdLodeError lodeError;
            switch (errorCode) {
                case 81001:
                    lodeError = AdLodeError.NOT_AD;
                    break;
                case 82000:
                    lodeError = AdLodeError.SERVER_EXCEPTION;
                    break;
                case 82001:
                    lodeError = AdLodeError.PARAMS_EXCEPTION;
                    break;
                case 82002:
                    lodeError = AdLodeError.APP_NOT_EXIST;
                    break;
                case 82003:
                    lodeError = AdLodeError.AD_UNID_ERROR;
                    break;
                case 5:
                    lodeError = AdLodeError.NETWORK_TIMEOUT;
                    break;
                case 6:
                    lodeError = AdLodeError.NET_ILLEGAL_ERROR;
                    break;
                case 7:
                    lodeError = AdLodeError.NET_CONNECTION_ERROR;
                    break;
                case 8:
                    lodeError = AdLodeError.APP_NOT_EXIST;
                    break;
                case 9:
                    lodeError = AdLodeError.NET_RESPOND_ERROR;
                    break;
                default:
                    lodeError = AdLodeError.UNKNOWN_ERROR;
                    break;
            }
            return lodeError;
        }
    }

    /**
     * A cached reply that parses with code 81000 and has an ad list is posted to the listener
     * through ThreadHelper.runOnUiThread, and cacheData keeps its body. An empty entry leaves
     * cacheData null. A failing one also leaves it null and is removed from the cache so later
     * loads do not retry it.
     */
    private void setCacheToHkAdListener(String cacheResponseBody){
        if (TextUtils.isEmpty(cacheResponseBody)){
            cacheData = null;
            return;
        }
        cacheData = cacheResponseBody;

        final AdRespondBean adRespondBean = getRespondBean(cacheResponseBody);
        if (adRespondBean != null && adRespondBean.getResultCode() == 81000 && adRespondBean.getResponseData() != null){
            final List<HkOwnNativeAd> hkAds = AdTransform.transForm(adRespondBean.getResponseData(),advertInfo.getSpaceCode());
            Runnable runnable = new Runnable(){
                @Override
                public void run() {
                    if (mHkAdListener != null) {
                        mHkAdListener.loaded(hkAds);
                    }
                }
            };
            if(mHkAdListener != null){
                ThreadHelper.runOnUiThread(runnable);
            }
        }else {
            cacheData = null;
            if (cacheUtil != null){
                cacheUtil.remove(advertInfo.getSpaceCode());
            }

        }


    }
}
