/*
 * Loads native and interstitial ads through the MoPub SDK and keeps the loaded ones in a per-key
 * cache (AdDataManager) that pages later take them from. Public entry points turn a page id into
 * an AdKey. enqueueRequest then checks cache capacity, wraps the load in an AdRequest whose
 * priority depends on how urgent the caller is and how full the cache is, and submits it to
 * RequestScheduler. When the scheduler runs the task, the SDK load is posted to the main thread. A
 * success stores an AdInfo, reports to the scheduler and AdCallbackDispatcher, and queues another
 * load for the same key, so each key refills until its cache reaches maxCacheSize. init must run
 * before any request, and getNativeAdView and isInterstitialReady take the ad they use out of the
 * cache with pollAd.
 */
package com.jalvavo.newcleaner.adsdk.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.duapps.ad.base.DuAdNetwork;
import com.jalvavo.basemodule.log.Logger;
import com.jalvavo.basemodule.util.AppNameResolver;
import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.adsdk.AdSdk;
import com.jalvavo.newcleaner.adsdk.request.AdRequest;
import com.jalvavo.newcleaner.adsdk.request.AdRequestCallback;
import com.jalvavo.newcleaner.adsdk.request.RequestScheduler;
import com.jalvavo.newcleaner.remoteconfig.UltraRemoteConfigHelper;
import com.jalvavo.newcleaner.util.PreferenceHelper;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.nativeads.FacebookAdRenderer;
import com.mopub.nativeads.GooglePlayServicesAdRenderer;
import com.mopub.nativeads.MediaViewBinder;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.MoPubVideoNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.ViewBinder;

/**
 * 请求以优先级模式提交到请求调度器，加载成功的广告缓存在广告池中
 */
public class AdManager {
    /**
     * Log tag shared by every message this class writes, so one filter shows the whole load, cache
     * and show flow.
     */
    private static final String TAG = "ultra_adsdk";
    /**
     * Per-AdKey pool of loaded ads: the SDK success callbacks fill it, ensureCapacity may evict an
     * expired head, and acquireAdInternal drains it with pollAd.
     */
    private final AdDataManager adCache;
    /**
     * Assigned only by init and null until then; both SDK request methods return early while it is
     * null, and it is also used to inflate native ad views and for the activity check in
     * isInterstitialReady.
     */
    private Context context;

    /**
     * Private, so SingletonHolder.INSTANCE is the only instance. Every AdKey value is registered
     * with the cache here, so counts, peeks and polls work for any key before its first load.
     */
    private AdManager() {
        adCache = new AdDataManager();
        adCache.registerKeys(AdKey.values());
    }

    /**
     * The holder class is initialized on first access, so the manager is built lazily; the JVM's
     * class-initialization rules make that construction happen once even with concurrent callers.
     */
    public static AdManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Must be called before any request can reach the SDK, because the request methods read the
     * stored context. A failure in the DU network setup is logged and swallowed, so the context is
     * still stored and MoPub loading is unaffected.
     */
    public void init(Context context) {
        this.context =  context;

        try{
            // Hands the DU network a JSON config listing native placement ids; any exception
            // thrown here only reaches the log.
            DuAdNetwork.init(context,"{\"native\":[{\"pid\":\"DU_PID_01\"},{\"pid\": \"DU_PID_02\"}," +
                    "{\"pid\":\"DU_PID_03\"},{\"pid\":\"DU_PID_04\"},{\"pid\":\"DU_PID_05\"},{\"pid\":\"DU_PID_06\"}," +
                    "{\"pid\":\"DU_PID_07\"},{\"pid\":\"DU_PID_08\"},{\"pid\":\"DU_PID_09\"},{\"pid\":\"DU_PID_10\"}," +
                    "{\"pid\":\"DU_PID_11\"},{\"pid\":\"DU_PID_12\"},{\"pid\":\"DU_PID_13\"},{\"pid\":\"DU_PID_14\"}," +
                    "{\"pid\":\"DU_PID_15\"},{\"pid\":\"DU_PID_16\"},{\"pid\":\"DU_PID_17\"},{\"pid\":\"DU_PID_18\"}," +
                    "{\"pid\":\"DU_PID_19\"},{\"pid\":\"DU_PID_20\"},{\"pid\":\"DU_PID_21\"},{\"pid\":\"DU_PID_22\"}," +
                    "{\"pid\":\"DU_PID_23\"},{\"pid\":\"DU_PID_24\"},{\"pid\":\"DU_PID_25\"},{\"pid\":\"DU_PID_26\"}," +
                    "{\"pid\":\"DU_PID_27\"},{\"pid\":\"DU_PID_28\"}]}");
        }catch (Exception e){
            Logger.logStackTrace(e);
        }


        Logger.debug(TAG, "------------adloader init");
    }
    /**
     * Queues three loads in this order: an interstitial for type 101, a native ad for type 2 with
     * layout style 3, and an interstitial for type 102. None of them are always-show, so each gets
     * LOW or HIGH priority from its cache count and gets no callback when its pool is full.
     */
    public void loadResultAds(String flags) {

        Logger.debug(TAG, "start load pre result intersitail ad");
        enqueueRequest(AdKey.fromType(101),false,true);
        Logger.debug(TAG, "start load result ad");
        AdKey adKey = AdKey.fromType(2);
        // The style set on the key is read later by requestNativeAd through key.type to choose the
        // layout binders; 3 selects the *_layout3 layouts.
        adKey.type = 3;
        enqueueRequest(adKey, false,false);
        Logger.debug(TAG, "start load post result intersitail ad");
        enqueueRequest(AdKey.fromType(102),false,true);

    }
    /**
     * Maps the page id to a key and uses requestType as the layout style (1 to 5; any other value
     * falls back to layout 1). The load is always-show, so it gets IMMEDIATE priority and a
     * dispatchAdLoaded callback even when the pool is already full.
     */
    public void loadAdForPage(int page, int requestType, String flags) {


        Logger.debug(TAG, "收到模块加载请求，页面id是 " + page + ",adStyle=" + requestType);

        AdKey adKey = AdKey.fromType(page);
        adKey.type = requestType;

        loadNativeAd(adKey, true);

    }
    /**
     * Always-show interstitial load: IMMEDIATE priority. With a full pool it returns at once after
     * dispatchAdLoaded.
     */
    public void loadInterstitialForEntry(int page, String entry) {
        Logger.debug(TAG, "收到插屏广告加载请求，页面id是 " + page + ",entry=" + entry);
        enqueueRequest(AdKey.fromType(page),true,true);
    }



    /**
     * Decides whether another ad may be loaded for key. Below maxCacheSize it always allows it. At
     * the limit it frees a slot only when the head ad has expired, destroying that ad. Example:
     * maxCacheSize 2 with two cached ads and an unexpired head returns false, which ends the
     * refill chain started by the load callbacks. It is synchronized so the count check and
     * eviction do not interleave with other synchronized calls on this instance.
     */
    private synchronized boolean ensureCapacity(AdKey key){
        if (adCache.getAdCount(key) < key.maxCacheSize){
            return true;
        }
        AdInfo adInfo = adCache.peekAd(key);
        //如果缓存的广告已过期，清除缓存的广告
        if (adInfo != null && adInfo.isExpired()) {
            adInfo = adCache.pollAd(key);
            adInfo.destroy();
            Logger.debug(TAG, "广告过期删除广告 adinfo =" + adInfo);
            return true;
        }
        return false;
    }


    /**
     * Synchronized read of the pool size; enqueueRequest uses it to choose between LOW and HIGH
     * priority.
     */
    public synchronized int getCachedCount(AdKey adKey) {
        return adCache.getAdCount(adKey);
    }

    /**
     * Native load path; the always-show flag passes straight through to enqueueRequest.
     */
    private void loadNativeAd(AdKey key, boolean isAlwaysShow) {
        enqueueRequest(key, isAlwaysShow,false);
    }

    /**
     * Every load goes through here. With a null key, only always-show callers get a callback
     * (dispatchAdLoadedWithId with an error text). When ensureCapacity refuses, always-show
     * callers still get dispatchAdLoaded and others return silently. Otherwise a prioritized
     * request is built and submitted.
     */
    private void enqueueRequest(final AdKey key, final boolean isAlwaysShow,final boolean isInterstitial){
        if (key == null) {
            if (isAlwaysShow) {
                AdCallbackDispatcher.getInstance().dispatchAdLoadedWithId(AdKey.toType(key), "key is null!!!");
            }
            return;
        }
        if (!ensureCapacity(key)){
            Logger.debug(TAG,"key=" + key + " [pool size is limited!!!!]");
            if (isAlwaysShow){
                AdCallbackDispatcher.getInstance().dispatchAdLoaded(AdKey.toType(key));
            }
            return;
        }
        // The request is identified by the resolved ad unit id. The callback below refers back to
        // it through this final local, so cancellation and completion are reported on the same
        // request.
        final AdRequest request = new AdRequest(key.resolveAdId());
        // IMMEDIATE for always-show callers. Otherwise the cache count decides, for example count
        // 0 gives HIGH and count 1 or more gives LOW.
        if (isAlwaysShow){
            request.setPriority(AdRequest.Priority.IMMEDIATE);
        }else {
            // 本地库存不足时，给予较高的优先级，充足时较低
            request.setPriority(getCachedCount(key) > 0 ? AdRequest.Priority.LOW : AdRequest.Priority.HIGH);
        }
        // The task runs when the scheduler picks the request. It either reports a cancellation or
        // starts the SDK load. The SDK callbacks later report onSuccess or onFailed through
        // request.getTask().
        request.setTask(new AdRequestCallback() {
            @Override
            public void execute() {
                // request 为回调所绑定的请求
                if (request.isCancelled()){
                    // A cancelled request is reported as failure code -1, the same value the error
                    // mappers return for codes they do not list, so the scheduler still gets a
                    // completion report for it.
                    Logger.debug(TAG, "广告位 key=" + request.getKey() + ",this.request.mSequence=" + request.getSequence() + " 请求被取消 ");
                    onFailed(-1);
                    return;
                }

                // The SDK objects are created and loaded on the main looper, while execute itself
                // may run on another thread, as the thread-id logs below show.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // isInterstitial selects the MoPubInterstitial path or the MoPubNative
                        // path; isAlwaysShow only sets the cached ad's mLoadType there.
                        if(isInterstitial)
                            requestInterstitialAd(request,key,isAlwaysShow);
                        else
                            requestNativeAd(request,key,isAlwaysShow);
                    }
                });


                // These logs run right after posting, so they normally appear before the
                // main-thread load begins.
                if (isAlwaysShow) {
                    Logger.debug(TAG, "进入模块立即加载广告，线程id: " + android.os.Process.myTid() + ", adsdk id is : " + key);
                } else {
                    Logger.debug(TAG, "加载广告, 线程id: " + android.os.Process.myTid() + ", adsdk id is : " + key);
                }

            }
        });
        Logger.debug(TAG, "广告请求准备 key:" + key);
        // setTask must come before submit, since the scheduler invokes the task it finds on the
        // request.
        RequestScheduler.getInstance().submit(request);
    }

    /**
     * Background (non-always-show) reload for key, used by the load and dismiss callbacks and by
     * getNativeAdView. The boolean picks the interstitial path when true and the native path when
     * false.
     */
    private void loadInterstitial(final AdKey key, final boolean isInterstitial) {

        enqueueRequest(key, false,isInterstitial);

    }

    /**
     * Creates and loads one MoPubInterstitial for key. Once loaded, the instance is stored in an
     * AdInfo in the cache and is only shown later from isInterstitialReady.
     */
    private void requestInterstitialAd(final AdRequest request ,final AdKey key, final boolean isAlwaysShow){
        if (context == null) {
            Logger.error(TAG, "---------------mContext not init!!!");
            return;
        }

        // A new interstitial object per request, bound to the key's resolved ad unit id.
        final MoPubInterstitial interstitial = new MoPubInterstitial(context, key.resolveAdId());

        // Start time for the elapsed-milliseconds values that the callbacks write to the log.
        final long startReqTime = SystemClock.uptimeMillis();
        Logger.debug(TAG, "doRequestInterstitialAd---即将发起的请求-key is " + key + " ,request.mSequence is " + request.getSequence());

        interstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                Logger.debug(TAG, "插屏广告====》广告加载成功 adKey:  " + key.resolveAdId() +",request.mSequence is " + request.getSequence());

                // Wraps the loaded interstitial. The listener's own parameter shadows the outer
                // local, but both refer to the loaded ad.
                AdInfo adInfo = new AdInfo( key.resolveAdId(), interstitial);

                // mLoadType records how the load was requested: 1 for always-show, 0 for
                // background.
                if (isAlwaysShow) {
                    adInfo.mLoadType = 1;
                } else {
                    adInfo.mLoadType = 0;
                }

                // The ad is cached before dispatchInterstitialLoaded runs, so a listener that
                // reacts by calling isInterstitialReady can already poll it.
                adCache.putAd(key, adInfo);
                //通知调度器完成
                request.getTask().onSuccess();

                // Elapsed load time in milliseconds, e.g. 850 gives "850,"; it is only logged.
                String result = (SystemClock.uptimeMillis() - startReqTime) + ",";
                Logger.debug(TAG, "----request interstitail time=" + result);
                Logger.debug(TAG, "adsdk-load--loadNext, key is " + key);

                // Listeners receive the page type of the key, not the AdKey itself.
                AdCallbackDispatcher.getInstance().dispatchInterstitialLoaded(AdKey.toType(key));

                //自动触发下一个轮回
                loadInterstitial(key, true);
            }

            // No retry is queued on failure. The dispatcher is not told; only the scheduler
            // receives the mapped code.
            @Override
            public void onInterstitialFailed(MoPubInterstitial interstitial,
                                             MoPubErrorCode errorCode) {
                Logger.debug(TAG, "插屏广告====》load 失败 adKey: " + key + "， 错误码：" + errorCode);

                String result = "1," + (SystemClock.uptimeMillis() - startReqTime) + "," + errorCode;
                Logger.debug(TAG, "----request fail interstitail time=" + result);
                Logger.debug(TAG, "adsdk-load--failed,error code: " + errorCode+ ", key is " + key);

                // Example: NETWORK_TIMEOUT maps to 2 and SERVER_ERROR to 1.
                request.getTask().onFailed(AdManager.this.mapInterstitialError(errorCode));
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial interstitial) {
                Logger.debug(TAG, "插屏广告====》广告展示 adKey:  " + key);

                // Shown events go to the dispatcher only; the cache already gave up this ad when
                // isInterstitialReady polled it.
                AdCallbackDispatcher.getInstance().dispatchInterstitialShown(AdKey.toType(key));

            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial interstitial) {
                Logger.debug(TAG, "插屏广告====》广告Click adKey: " + key);
            }

            // After the user closes the ad, listeners are told first. Then the shown instance is
            // destroyed and a fresh background interstitial load is queued for the same key.
            @Override
            public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                Logger.debug(TAG, "插屏广告====》广告关闭 adKey: " + key);

                AdCallbackDispatcher.getInstance().dispatchInterstitialClosed(AdKey.toType(key));

                // Destroys the instance passed to the callback, which is the one that was just
                // dismissed.
                interstitial.destroy();
                
                //自动触发下一个轮回
                loadInterstitial(key, true);
            }
        });
        Logger.debug(TAG, "执行广告请求 key is " + key);
        // The request is marked started before load(), so its state is set before any listener
        // callback can fire.
        request.markStarted();
        interstitial.load();

    }


    /**
     * Creates a MoPubNative for key, registers renderers for the key's layout style and starts the
     * request. Success caches the NativeAd and queues the next background load.
     */
    private void requestNativeAd(final AdRequest request ,final AdKey key, final boolean isAlwaysShow) {

        if (context == null) {
            Logger.error(TAG, "---------------mContext not init!!!");
            return;
        }
        final long startReqTime = SystemClock.uptimeMillis();
        // The listener captures request, key and isAlwaysShow, so each SDK result is reported
        // against the request that started it.
        final MoPubNative moPubNative = new MoPubNative(context, key.resolveAdId(),
                new MoPubNative.MoPubNativeNetworkListener() {
                    @Override
                    public void onNativeLoad(final NativeAd nativeAd) {
                        // Per-ad events: impressions are only logged, and clicks are forwarded to
                        // the dispatcher with the key's page type.
                        nativeAd.setMoPubNativeEventListener(new NativeAd.MoPubNativeEventListener() {
                            @Override
                            public void onImpression(View view) {
                                Logger.debug(TAG, "adsdk-onImpresssion");
                            }

                            @Override
                            public void onClick(View view) {
                                Logger.debug(TAG, "adsdk-load-click");
                                AdCallbackDispatcher.getInstance().dispatchAdClick(AdKey.toType(key));
                            }
                        });
                        // Wraps the loaded native ad under the key's resolved ad unit id.
                        final AdInfo adInfo = new AdInfo(key.resolveAdId(), nativeAd);


                        Logger.debug(TAG, "adsdk-load--success, key is " + key + " ,request.mSequence is " + request.getSequence());


                        // Same load-type marking as the interstitial path: 1 for always-show, 0
                        // for background.
                        if (isAlwaysShow) {
                            adInfo.mLoadType = 1;
                        } else {
                            adInfo.mLoadType = 0;
                        }

                        // Cached before dispatchAdLoaded, so a listener that calls getNativeAdView
                        // in response finds the ad.
                        adCache.putAd(key, adInfo);

                        request.getTask().onSuccess();

                        // "0," marks success and "1," marks failure, followed by elapsed
                        // milliseconds, e.g. "0,420,"; these strings are only logged.
                        String result = "0," + (SystemClock.uptimeMillis() - startReqTime) + ",";
                        Logger.debug(TAG, "----request native ad time=" + result);

                        Logger.debug(TAG, "adsdk-load--loadNext, key is " + key);
                        // Queues another background native load for the same key. The chain
                        // repeats until ensureCapacity refuses because the pool is full.
                        loadInterstitial(key,false);
                        AdCallbackDispatcher.getInstance().dispatchAdLoaded(AdKey.toType(key));


                    }

                    // On failure the dispatcher gets the error code as text and the scheduler gets
                    // the mapped code; no retry is queued.
                    @Override
                    public void onNativeFail(NativeErrorCode errorCode) {
                        String result = "1," + (SystemClock.uptimeMillis() - startReqTime) + "," + errorCode;

                        Logger.debug(TAG, "adsdk-load--failed,error code: " + errorCode
                                + ", key is " + key);
                        AdCallbackDispatcher.getInstance().dispatchAdLoadedWithId(AdKey.toType(key),errorCode + "");
                        request.getTask().onFailed(AdManager.this.mapNativeError(errorCode));

                    }
                });
        Logger.debug(TAG, "doRequestAd---即将发起的请求-key is " + key + " ,request.mSequence is " + request.getSequence());


        // All four renderers use layouts chosen by key.type. The Google and static MoPub renderers
        // share one ViewBinder built from the same style. The SDK picks a renderer that fits each
        // loaded ad.
        moPubNative.registerAdRenderer(new MoPubVideoNativeAdRenderer(createVideoBinder(key.type)));
        moPubNative.registerAdRenderer(new GooglePlayServicesAdRenderer(createNativeBinder(key.type)));
        moPubNative.registerAdRenderer(new FacebookAdRenderer(createFacebookBinder(key.type)));
        moPubNative.registerAdRenderer(new MoPubStaticNativeAdRenderer(createNativeBinder(key.type)));

        // The request is marked started before makeRequest, as on the interstitial path.
        request.markStarted();
        moPubNative.makeRequest();
    }

    /**
     * Folds MoPub interstitial errors into scheduler codes: 2 for network and connection errors, 3
     * for UNSPECIFIED, 1 for the other listed errors, and -1 for any code not listed. Example:
     * NETWORK_NO_FILL gives 2 while NO_FILL gives 1.
     */
    private int mapInterstitialError(MoPubErrorCode errorCode){
        switch (errorCode){
            case NETWORK_INVALID_STATE:
            case NETWORK_TIMEOUT:
            case NETWORK_NO_FILL:
            case NO_CONNECTION:
                return 2;
            case UNSPECIFIED:
                return 3;
            case WARMUP:
            case EXPIRED:
            case NO_FILL:
            case CANCELLED:
            case SERVER_ERROR:
            case INTERNAL_ERROR:
                return 1;
            default:
                return -1;
        }
    }
    /**
     * Same grouping for native errors: request and response problems give 1 (e.g.
     * IMAGE_DOWNLOAD_FAILURE), network and connection errors give 2 (e.g. CONNECTION_ERROR),
     * UNSPECIFIED gives 3, and anything not listed gives -1.
     */
    private int mapNativeError(NativeErrorCode errorCode){
        switch (errorCode){
            case INVALID_REQUEST_URL:
            case SERVER_ERROR_RESPONSE_CODE:
            case UNEXPECTED_RESPONSE_CODE:
            case INVALID_RESPONSE:
            case EMPTY_AD_RESPONSE:
            case IMAGE_DOWNLOAD_FAILURE:
                return 1;
            case NETWORK_NO_FILL:
            case NETWORK_TIMEOUT:
            case NETWORK_INVALID_STATE:
            case NETWORK_INVALID_REQUEST:
            case CONNECTION_ERROR:
                return 2;
            case UNSPECIFIED:
                return 3;
            default:
                return -1;
        }
    }

    /**
     * Styles 1 to 5 select result_native_static_ad_layout1 to layout5, and any other style, such
     * as 0, falls back to layout1. Every layout is bound with the same view ids, so a layout added
     * here must contain all of them.
     */
    private ViewBinder createNativeBinder(int style) {
        switch (style) {
            case 1:
                return new ViewBinder.Builder(com.jalvavo.newcleaner.R.layout.result_native_static_ad_layout1)
                        .mainImageId(com.jalvavo.newcleaner.R.id.native_ad_main_image)
                        .iconImageId(com.jalvavo.newcleaner.R.id.native_ad_icon_image)
                        .titleId(com.jalvavo.newcleaner.R.id.native_ad_title)
                        .textId(com.jalvavo.newcleaner.R.id.native_ad_text)
                        .callToActionId(com.jalvavo.newcleaner.R.id.native_ad_cta)
                        .privacyInformationIconImageId(com.jalvavo.newcleaner.R.id.native_ad_privacy_information_icon_image)
                        .build();
            case 2:
                return new ViewBinder.Builder(com.jalvavo.newcleaner.R.layout.result_native_static_ad_layout2)
                        .mainImageId(com.jalvavo.newcleaner.R.id.native_ad_main_image)
                        .iconImageId(com.jalvavo.newcleaner.R.id.native_ad_icon_image)
                        .titleId(com.jalvavo.newcleaner.R.id.native_ad_title)
                        .textId(com.jalvavo.newcleaner.R.id.native_ad_text)
                        .callToActionId(com.jalvavo.newcleaner.R.id.native_ad_cta)
                        .privacyInformationIconImageId(com.jalvavo.newcleaner.R.id.native_ad_privacy_information_icon_image)
                        .build();

            case 3:
                return new ViewBinder.Builder(com.jalvavo.newcleaner.R.layout.result_native_static_ad_layout3)
                        .mainImageId(com.jalvavo.newcleaner.R.id.native_ad_main_image)
                        .iconImageId(com.jalvavo.newcleaner.R.id.native_ad_icon_image)
                        .titleId(com.jalvavo.newcleaner.R.id.native_ad_title)
                        .textId(com.jalvavo.newcleaner.R.id.native_ad_text)
                        .callToActionId(com.jalvavo.newcleaner.R.id.native_ad_cta)
                        .privacyInformationIconImageId(com.jalvavo.newcleaner.R.id.native_ad_privacy_information_icon_image)
                        .build();

            case 4:
                return new ViewBinder.Builder(com.jalvavo.newcleaner.R.layout.result_native_static_ad_layout4)
                        .mainImageId(com.jalvavo.newcleaner.R.id.native_ad_main_image)
                        .iconImageId(com.jalvavo.newcleaner.R.id.native_ad_icon_image)
                        .titleId(com.jalvavo.newcleaner.R.id.native_ad_title)
                        .textId(com.jalvavo.newcleaner.R.id.native_ad_text)
                        .callToActionId(com.jalvavo.newcleaner.R.id.native_ad_cta)
                        .privacyInformationIconImageId(com.jalvavo.newcleaner.R.id.native_ad_privacy_information_icon_image)
                        .build();

            case 5:
                return new ViewBinder.Builder(com.jalvavo.newcleaner.R.layout.result_native_static_ad_layout5)
                        .mainImageId(com.jalvavo.newcleaner.R.id.native_ad_main_image)
                        .iconImageId(com.jalvavo.newcleaner.R.id.native_ad_icon_image)
                        .titleId(com.jalvavo.newcleaner.R.id.native_ad_title)
                        .textId(com.jalvavo.newcleaner.R.id.native_ad_text)
                        .callToActionId(com.jalvavo.newcleaner.R.id.native_ad_cta)
                        .privacyInformationIconImageId(com.jalvavo.newcleaner.R.id.native_ad_privacy_information_icon_image)
                        .build();
            default:
                return new ViewBinder.Builder(com.jalvavo.newcleaner.R.layout.result_native_static_ad_layout1)
                        .mainImageId(com.jalvavo.newcleaner.R.id.native_ad_main_image)
                        .iconImageId(com.jalvavo.newcleaner.R.id.native_ad_icon_image)
                        .titleId(com.jalvavo.newcleaner.R.id.native_ad_title)
                        .textId(com.jalvavo.newcleaner.R.id.native_ad_text)
                        .callToActionId(com.jalvavo.newcleaner.R.id.native_ad_cta)
                        .privacyInformationIconImageId(com.jalvavo.newcleaner.R.id.native_ad_privacy_information_icon_image)
                        .build();
        }

    }

    /**
     * Facebook variant using the *_fb layouts. The media view is bound to the main image id and
     * the AdChoices container to the privacy icon id. Unknown styles fall back to layout1_fb.
     */
    private FacebookAdRenderer.FacebookViewBinder createFacebookBinder(int style) {
        switch (style) {
            case 1:
                return new FacebookAdRenderer.FacebookViewBinder.Builder(com.jalvavo.newcleaner.R.layout.result_native_static_ad_layout1_fb)
                        .mediaViewId(com.jalvavo.newcleaner.R.id.native_ad_main_image)
                        .adIconViewId(com.jalvavo.newcleaner.R.id.native_ad_icon_image)
                        .titleId(com.jalvavo.newcleaner.R.id.native_ad_title)
                        .textId(com.jalvavo.newcleaner.R.id.native_ad_text)
                        .callToActionId(com.jalvavo.newcleaner.R.id.native_ad_cta)
                        .adChoicesRelativeLayoutId(com.jalvavo.newcleaner.R.id.native_ad_privacy_information_icon_image)
                        .build();
            case 2:
                return new FacebookAdRenderer.FacebookViewBinder.Builder(com.jalvavo.newcleaner.R.layout.result_native_static_ad_layout2_fb)
                        .mediaViewId(com.jalvavo.newcleaner.R.id.native_ad_main_image)
                        .adIconViewId(com.jalvavo.newcleaner.R.id.native_ad_icon_image)
                        .titleId(com.jalvavo.newcleaner.R.id.native_ad_title)
                        .textId(com.jalvavo.newcleaner.R.id.native_ad_text)
                        .callToActionId(com.jalvavo.newcleaner.R.id.native_ad_cta)
                        .adChoicesRelativeLayoutId(com.jalvavo.newcleaner.R.id.native_ad_privacy_information_icon_image)
                        .build();

            case 3:
                return new FacebookAdRenderer.FacebookViewBinder.Builder(com.jalvavo.newcleaner.R.layout.result_native_static_ad_layout3_fb)
                        .mediaViewId(com.jalvavo.newcleaner.R.id.native_ad_main_image)
                        .adIconViewId(com.jalvavo.newcleaner.R.id.native_ad_icon_image)
                        .titleId(com.jalvavo.newcleaner.R.id.native_ad_title)
                        .textId(com.jalvavo.newcleaner.R.id.native_ad_text)
                        .callToActionId(com.jalvavo.newcleaner.R.id.native_ad_cta)
                        .adChoicesRelativeLayoutId(com.jalvavo.newcleaner.R.id.native_ad_privacy_information_icon_image)
                        .build();

            case 4:
                return new FacebookAdRenderer.FacebookViewBinder.Builder(com.jalvavo.newcleaner.R.layout.result_native_static_ad_layout4_fb)
                        .mediaViewId(com.jalvavo.newcleaner.R.id.native_ad_main_image)
                        .adIconViewId(com.jalvavo.newcleaner.R.id.native_ad_icon_image)
                        .titleId(com.jalvavo.newcleaner.R.id.native_ad_title)
                        .textId(com.jalvavo.newcleaner.R.id.native_ad_text)
                        .callToActionId(com.jalvavo.newcleaner.R.id.native_ad_cta)
                        .adChoicesRelativeLayoutId(com.jalvavo.newcleaner.R.id.native_ad_privacy_information_icon_image)
                        .build();

            case 5:
                return new FacebookAdRenderer.FacebookViewBinder.Builder(com.jalvavo.newcleaner.R.layout.result_native_static_ad_layout5_fb)
                        .mediaViewId(com.jalvavo.newcleaner.R.id.native_ad_main_image)
                        .adIconViewId(com.jalvavo.newcleaner.R.id.native_ad_icon_image)
                        .titleId(com.jalvavo.newcleaner.R.id.native_ad_title)
                        .textId(com.jalvavo.newcleaner.R.id.native_ad_text)
                        .callToActionId(com.jalvavo.newcleaner.R.id.native_ad_cta)
                        .adChoicesRelativeLayoutId(com.jalvavo.newcleaner.R.id.native_ad_privacy_information_icon_image)
                        .build();
            default:
                return new FacebookAdRenderer.FacebookViewBinder.Builder(com.jalvavo.newcleaner.R.layout.result_native_static_ad_layout1_fb)
                        .mediaViewId(com.jalvavo.newcleaner.R.id.native_ad_main_image)
                        .adIconViewId(com.jalvavo.newcleaner.R.id.native_ad_icon_image)
                        .titleId(com.jalvavo.newcleaner.R.id.native_ad_title)
                        .textId(com.jalvavo.newcleaner.R.id.native_ad_text)
                        .callToActionId(com.jalvavo.newcleaner.R.id.native_ad_cta)
                        .adChoicesRelativeLayoutId(com.jalvavo.newcleaner.R.id.native_ad_privacy_information_icon_image)
                        .build();
        }

    }

    /**
     * Video variant using the result_native_video_ad_layoutN layouts, with native_ad_video_view as
     * the media container. Unknown styles fall back to layout1.
     */
    private MediaViewBinder createVideoBinder(int style) {
        switch (style) {
            case 1:
                return new MediaViewBinder.Builder(com.jalvavo.newcleaner.R.layout.result_native_video_ad_layout1)
                        .mediaLayoutId(com.jalvavo.newcleaner.R.id.native_ad_video_view)
                        .iconImageId(com.jalvavo.newcleaner.R.id.native_ad_icon_image)
                        .titleId(com.jalvavo.newcleaner.R.id.native_ad_title)
                        .textId(com.jalvavo.newcleaner.R.id.native_ad_text)
                        .callToActionId(com.jalvavo.newcleaner.R.id.native_ad_cta)
                        .privacyInformationIconImageId(com.jalvavo.newcleaner.R.id.native_ad_privacy_information_icon_image)
                        .build();
            case 2:
                return new MediaViewBinder.Builder(com.jalvavo.newcleaner.R.layout.result_native_video_ad_layout2)
                        .mediaLayoutId(com.jalvavo.newcleaner.R.id.native_ad_video_view)
                        .iconImageId(com.jalvavo.newcleaner.R.id.native_ad_icon_image)
                        .titleId(com.jalvavo.newcleaner.R.id.native_ad_title)
                        .textId(com.jalvavo.newcleaner.R.id.native_ad_text)
                        .callToActionId(com.jalvavo.newcleaner.R.id.native_ad_cta)
                        .privacyInformationIconImageId(com.jalvavo.newcleaner.R.id.native_ad_privacy_information_icon_image)
                        .build();

            case 3:
                return new MediaViewBinder.Builder(com.jalvavo.newcleaner.R.layout.result_native_video_ad_layout3)
                        .mediaLayoutId(com.jalvavo.newcleaner.R.id.native_ad_video_view)
                        .iconImageId(com.jalvavo.newcleaner.R.id.native_ad_icon_image)
                        .titleId(com.jalvavo.newcleaner.R.id.native_ad_title)
                        .textId(com.jalvavo.newcleaner.R.id.native_ad_text)
                        .callToActionId(com.jalvavo.newcleaner.R.id.native_ad_cta)
                        .privacyInformationIconImageId(com.jalvavo.newcleaner.R.id.native_ad_privacy_information_icon_image)
                        .build();

            case 4:
                return new MediaViewBinder.Builder(com.jalvavo.newcleaner.R.layout.result_native_video_ad_layout4)
                        .mediaLayoutId(com.jalvavo.newcleaner.R.id.native_ad_video_view)
                        .iconImageId(com.jalvavo.newcleaner.R.id.native_ad_icon_image)
                        .titleId(com.jalvavo.newcleaner.R.id.native_ad_title)
                        .textId(com.jalvavo.newcleaner.R.id.native_ad_text)
                        .callToActionId(com.jalvavo.newcleaner.R.id.native_ad_cta)
                        .privacyInformationIconImageId(com.jalvavo.newcleaner.R.id.native_ad_privacy_information_icon_image)
                        .build();

            case 5:
                return new MediaViewBinder.Builder(com.jalvavo.newcleaner.R.layout.result_native_video_ad_layout5)
                        .mediaLayoutId(com.jalvavo.newcleaner.R.id.native_ad_video_view)
                        .iconImageId(com.jalvavo.newcleaner.R.id.native_ad_icon_image)
                        .titleId(com.jalvavo.newcleaner.R.id.native_ad_title)
                        .textId(com.jalvavo.newcleaner.R.id.native_ad_text)
                        .callToActionId(com.jalvavo.newcleaner.R.id.native_ad_cta)
                        .privacyInformationIconImageId(com.jalvavo.newcleaner.R.id.native_ad_privacy_information_icon_image)
                        .build();
            default:
                return new MediaViewBinder.Builder(com.jalvavo.newcleaner.R.layout.result_native_video_ad_layout1)
                        .mediaLayoutId(com.jalvavo.newcleaner.R.id.native_ad_video_view)
                        .iconImageId(com.jalvavo.newcleaner.R.id.native_ad_icon_image)
                        .titleId(com.jalvavo.newcleaner.R.id.native_ad_title)
                        .textId(com.jalvavo.newcleaner.R.id.native_ad_text)
                        .callToActionId(com.jalvavo.newcleaner.R.id.native_ad_cta)
                        .privacyInformationIconImageId(com.jalvavo.newcleaner.R.id.native_ad_privacy_information_icon_image)
                        .build();
        }

    }

    /**
     * Both acquireAd and takeAd pass through to acquireAdInternal, which polls the cache by key.
     */
    private AdInfo acquireAd(AdKey key, String label, boolean isGuarantee) {
        return acquireAdInternal(key, label, isGuarantee, true);
    }

    private AdInfo takeAd(AdKey key, String label) {
        return acquireAdInternal(key, label, false, true);
    }

    /**
     * Polls the head ad for key and returns it. On an empty pool it logs and returns null. No
     * reload is started here.
     */
    private AdInfo acquireAdInternal(AdKey key, String label, boolean isGuarantee,
                                     boolean isTry) {

        AdInfo ad = adCache.pollAd(key);
        //缺乏广告缓存
        if (ad == null) {
            Logger.debug(TAG, "acquireAd failed adkey=" + key);
        }

        return ad;
    }

    /**
     * Takes one cached native ad for key out of the pool, or returns null when none is cached.
     */
    public AdInfo getNativeAd(AdKey key, String label) {
        Logger.debug(TAG, "從緩存取原生廣告key = " + key);
        return takeAd(key, label);
    }

    /**
     * Turns a cached native ad into a rendered View for the page. It returns null when nothing is
     * cached for the page or the AdInfo holds no NativeAd.
     */
    public View getNativeAdView(int adPageId, String uniqueId){
        AdKey key =  AdKey.fromType(adPageId);
        // Goes through the singleton, which is this same instance.
        AdInfo adInfo = AdManager.getInstance().getNativeAd(key,uniqueId);
        View nativeAdView = null;
        if (adInfo != null){
            NativeAd mNativeData = adInfo.getNativeAd();
            if (mNativeData != null){
                // The view is created with no parent, prepared so the SDK tracks impressions and
                // clicks on it, then rendered with the ad's content.
                nativeAdView = mNativeData.createAdView(context,null);
                mNativeData.prepare(nativeAdView);
                mNativeData.renderAdView(nativeAdView);
            }
        }
        // Only the result page queues a background reload after taking an ad, even when no ad was
        // found. Other pages refill only through the load callbacks or new requests.
        if (adPageId == AdSdk.TYPE_RESULT){
            loadInterstitial(key,false);
        }
        return nativeAdView;
    }

    /**
     * Gates the pre- and post-result interstitials with persisted entry counters, then polls the
     * cached ad and shows it. It returns true only when an ad was cached and its show() returned
     * true.
     */
    public boolean isInterstitialReady(int adPageId,String uniqueId){
        if (adPageId == AdSdk.TYPE_POST_RESULT_INTERSTITIAL) {
            // The post counter defaults to 1, the pre counter to 0. The stored value is
            // incremented before the check, but the comparison uses the old value, and it stops
            // increasing at Integer.MAX_VALUE.
            Long count = (Long) PreferenceHelper.get("enter_post_result_count",1L);
            if (count < Integer.MAX_VALUE){
                PreferenceHelper.put("enter_post_result_count",count + 1);
            }
            // Example with a remote threshold of 3: post-result calls read 1 and 2, so the first
            // two calls return false whenever AppNameResolver.isActive is true. From the third
            // call on, the ad is taken and shown.
            if (count < UltraRemoteConfigHelper.Companion.getLong(
                    UltraRemoteConfigHelper.RemoteConfigKeys.INSTANCE.getPostIadResultsAfterKey())){
                if (AppNameResolver.isActive(context)){
                    return false;
                }
            }
        } else if (adPageId == AdSdk.TYPE_PRE_RESULT_INTERSTITIAL){
            Long count = (Long) PreferenceHelper.get("enter_pre_result_count",0L);
            if (count < Integer.MAX_VALUE){
                PreferenceHelper.put("enter_pre_result_count",count + 1);
            }
            // Example with a threshold of 3: pre-result calls read 0, 1 and 2, so the first three
            // calls return false while isActive is true. When isActive is false the call always
            // goes on to the cache.
            if (count < UltraRemoteConfigHelper.Companion.getLong(
                    UltraRemoteConfigHelper.RemoteConfigKeys.INSTANCE.getPreIadResultsAfterKey())){
                if (AppNameResolver.isActive(context)){
                    return false;
                }
            }
        }
        AdKey key =  AdKey.fromType(adPageId);
        Logger.debug(TAG, "從緩存取插屏廣告key = " + key);
        // The ad is polled out of the cache before show(), so it is consumed even when show()
        // returns false.
        AdInfo adInfo = acquireAd(key,uniqueId,true);
        boolean isReady = adInfo != null && adInfo.show();
        return isReady;
    }



    /**
     * Lazy-initialization holder: INSTANCE is created when getInstance first touches this class.
     */
    private static class SingletonHolder{
        private static AdManager INSTANCE = new AdManager();
    }
}
