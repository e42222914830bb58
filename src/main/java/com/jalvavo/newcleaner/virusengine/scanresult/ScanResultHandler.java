/*
 * Turns cloud scan answers into user-facing results and local cache records for the virus engine.
 * The three post methods remove the scanned entry for the answer's key from the shared virusmap.
 * They build a ScanInfo with localized labels from ScanLabelUtils and VirusTextUtils, post it
 * through ScanResultDelivery, and store a matching CacheEntry through saveCacheEntry.
 * saveCacheEntry writes that record to the CacheStore and also appends it to the caller's
 * cacheEntries list. handleCloudCache first checks whether a cached cloud verdict is still fresh,
 * using isCacheExpired and getRemainingCacheTime, and only removes the key once it has handled the
 * answer.
 */
package com.jalvavo.newcleaner.virusengine.scanresult;

import android.content.Context;
import android.text.TextUtils;

import com.jalvavo.basemodule.log.Logger;
import com.jalvavo.newcleaner.virusengine.entry.ScanEntry;
import com.jalvavo.newcleaner.virusengine.entry.ScanInfo;
import com.jalvavo.newcleaner.virusengine.func_interface.ScanMessage;
import com.jalvavo.newcleaner.virusengine.func_interface.ScanResultDelivery;
import com.jalvavo.newcleaner.virusengine.modle.ResponseCloudCacheModle;
import com.jalvavo.newcleaner.virusengine.modle.ResponseMcAfeeModle;
import com.jalvavo.newcleaner.virusengine.modle.ResponseResultModle;
import com.jalvavo.newcleaner.virusengine.modle.ResponseVersionModle;
import com.jalvavo.newcleaner.virusengine.cache.CacheEntries.CacheEntry;
import com.jalvavo.newcleaner.virusengine.cache.CacheStore;
import com.jalvavo.newcleaner.virusengine.cloud.HttpResult;
import com.jalvavo.newcleaner.virusengine.utils.JsonParser;
import com.jalvavo.newcleaner.virusengine.utils.ScanLabelUtils;
import com.jalvavo.newcleaner.virusengine.utils.VirusTextUtils;

import java.util.List;
import java.util.Map;

public class ScanResultHandler {

    /**
     * Builds a record for a file found safe: resultType 1, virusState 0, cacheState 0 and
     * typeValue -10001, with cacheType -1 when isDis is true and 2 otherwise. Path, md5 and names
     * are copied from the entry, id reuses the package name, and both times are stored as strings.
     */
    public static CacheEntry createSafeCacheEntry(Context context, ScanMessage message, ScanEntry entry, String descrption, boolean isDis) {
        CacheEntry cacheEntry = new CacheEntry();
        cacheEntry.path = entry.path;
        cacheEntry.md5 = entry.md5;
        cacheEntry.packageName = entry.packageName;
        cacheEntry.id = entry.packageName;
        cacheEntry.appName = entry.appName;
        cacheEntry.scanTime = String.valueOf(message.getThisScanTime());
        cacheEntry.resultType = 1;
        cacheEntry.virusState = 0;
        cacheEntry.cacheType = isDis ? -1 : 2;
        cacheEntry.cacheState = 0;
        cacheEntry.cacheTime = String.valueOf(entry.cacheTime);
        cacheEntry.typeValue = -10001;
        return cacheEntry;
    }

    /**
     * Builds a record for a cloud verdict with resultType 2 and cacheState 2. virusState is 1 only
     * when descrption is non-empty, so a null or empty text gives 0. The entry's cacheTime, which
     * handleCloudCache may have set, is copied as a string.
     */
    public static CacheEntry createCacheEntry(ScanMessage message, ScanEntry entry, String descrption
            , String type_des, String type_key, int type_value, String result, String result_des, int cacheType) {
        CacheEntry cacheEntry = new CacheEntry();
        cacheEntry.path = entry.path;
        cacheEntry.md5 = entry.md5;
        cacheEntry.packageName = entry.packageName;
        cacheEntry.id = entry.packageName;
        cacheEntry.appName = entry.appName;
        cacheEntry.scanTime = String.valueOf(message.getThisScanTime());
        cacheEntry.resultType = 2;
        if (TextUtils.isEmpty(descrption)) {
            cacheEntry.virusState = 0;
        } else {
            cacheEntry.virusState = 1;
        }
        cacheEntry.description = descrption;
        cacheEntry.typeDes = type_des;
        cacheEntry.typeKey = type_key;
        cacheEntry.typeValue = type_value;
        cacheEntry.result = result;
        cacheEntry.resultDes = result_des;
        cacheEntry.cacheType = cacheType;
        cacheEntry.cacheState = 2 ;
        cacheEntry.cacheTime = String.valueOf(entry.cacheTime);
        Logger.forTag("VirusEngine").warn("=== CacheEntry %s", cacheEntry);
        return cacheEntry;
    }

    public static String getDescription(Context context, String packagename) {
        // Delegates to VirusTextUtils and logs the package together with the text it returned.
        String des = VirusTextUtils.getDescription(context, packagename);
        Logger.forTag("VirusEngine").info("=============packagename %s,descrption %s", packagename, des);
        return des;
    }

    /**
     * When cacheStore is null nothing happens, so neither the store nor the list changes.
     * Otherwise the same CacheEntry instance is put under cacheKey and appended to cacheEntries.
     */
    public static void saveCacheEntry(CacheStore cacheStore, ScanMessage message,List<CacheEntry> cacheEntries,String cacheKey
            ,ScanEntry entry,String descrption,String type_des, String type_key, int type_value, String result, String result_des,int cacheType) {
        if (cacheStore != null) {
            CacheEntry cacheEntry = createCacheEntry(message, entry,
                    descrption, type_des, type_key, type_value, result, result_des,cacheType);
            Logger.forTag("VirusEngine").error("CacheEntry --%s", cacheEntry.toString());
            cacheStore.put(cacheKey, cacheEntry);
            cacheEntries.add(cacheEntry);
        }
    }

    /**
     * Posts a safe verdict for result.key with the label of type key -10000 and type value -10001,
     * then caches it with cacheType 0. Removing the entry from virusmap first marks the key as
     * answered and supplies the app name.
     */
    public static void postSafeResult(Context context,CacheStore cacheStore,ScanMessage message
            ,ScanResultDelivery scanResultDelivery,ScanEntry scanEntry,Map<String, ScanEntry> virusmap,
                                           List<CacheEntry> cacheEntries,HttpResult result) {
        String cacheKey = result.key;
        ScanEntry cacheEntry = virusmap.remove(result.key);
        String type_des = ScanLabelUtils.getTypeKey(-10000);
        String des = ScanLabelUtils.getTypeLabel(context, type_des);
        scanResultDelivery.postScanInfo(1, new
                ScanInfo(1, result.key, null, null, 0, cacheEntry.appName, type_des, -10001, des), cacheEntry);
        if (result != null && result.response != null) {
            saveCacheEntry(cacheStore, message, cacheEntries, cacheKey, cacheEntry, result.virusName, result.descriptionKey, type_des, -10001, result.response.result, des,
                    0);
        }
    }

    /**
     * Posts a virus verdict. The virus name picks the type key, and descriptionKey becomes
     * localized text. The ScanInfo carries flag 1 and type value 0, and the cache record gets
     * cacheType 1.
     */
    public static void postVirusResult(Context context,CacheStore cacheStore,ScanMessage message
            ,ScanResultDelivery scanResultDelivery,ScanEntry scanEntry,Map<String, ScanEntry> virusmap,
                                            List<CacheEntry> cacheEntries,HttpResult result) {
        String cacheKey = result.key;
        ScanEntry cacheEntry = virusmap.remove(result.key);
        String des = result.virusName;
        String mcAfeeVerNo = result.descriptionKey;
        String result_des = ScanLabelUtils.getTypeKeyByVirusName(des);
        String des1 = getDescriptionByKey(context, mcAfeeVerNo);
        String des2 = ScanLabelUtils.getTypeLabel(context, result_des);
        scanResultDelivery.postScanInfo(1, new
                ScanInfo(1, result.key, des, des1, 1, cacheEntry.appName, result_des, 0, des2), cacheEntry);
        if (result != null && result.response != null) {
            saveCacheEntry(cacheStore, message, cacheEntries, cacheKey, cacheEntry, result.virusName, des1, result_des, 0, result.response.result, des2,
                    1);
        }
    }

    /**
     * Follows the same flow as postVirusResult, except that both the ScanInfo and the cache record
     * use type value 2 instead of 0.
     */
    public static void postRiskResult(Context context,CacheStore cacheStore,ScanMessage message
            ,ScanResultDelivery scanResultDelivery,ScanEntry scanEntry,Map<String, ScanEntry> virusmap,
                                            List<CacheEntry> cacheEntries,HttpResult result) {
        String cacheKey = result.key;
        ScanEntry cacheEntry = virusmap.remove(result.key);
        String des = result.virusName;
        String mcAfeeVerNo = result.descriptionKey;
        String des1 = getDescriptionByKey(context, mcAfeeVerNo);
        String result_des = ScanLabelUtils.getTypeKeyByVirusName(des);
        String des2 = ScanLabelUtils.getTypeLabel(context, result_des);
        scanResultDelivery.postScanInfo(1, new
                ScanInfo(1, result.key, des, des1, 1, cacheEntry.appName, result_des, 2, des2), cacheEntry);
        if (result != null && result.response != null) {
            saveCacheEntry(cacheStore, message, cacheEntries, cacheKey, cacheEntry, result.virusName, des1, result_des, 2, result.response.result, des2,
                    1);
        }
    }

    public static String getDescriptionByKey(Context context, String verNo) {
        String des1 = VirusTextUtils.getDescriptionByKey(context, verNo);
        return des1;
    }

    public static String getDescriptions(Context context, List<Integer> list) {
        return VirusTextUtils.getDescriptions(context, list);
    }

    /**
     * Returns true only for a list of exactly one entry whose scanType is 288; null or any other
     * size gives false.
     */
    public static boolean isSingleSpecialEntry(List<ScanEntry> entries) {
        return entries != null && entries.size() == 1 && entries.get(0).scanType == 288;
    }

    /**
     * Tries to answer an entry from the cached cloud verdict in state.cloudCacheJson. It returns
     * false and leaves the entry in virusmap when the JSON is empty or unparsable, when the
     * verdict section is null, or when the verdict is stale. In the last two cases it also stores
     * the full cache period on the entry. Otherwise it posts and caches a result by category and
     * returns true.
     */
    public static boolean handleCloudCache(Context context,ScanResultDelivery scanResultDelivery
            , CacheStore cacheStore, ScanMessage message, ScanEntry scanEntry, Map<String,
                    ScanEntry> virusmap, List<CacheEntry> cacheEntries, HttpResult state) {

        String json = state.cloudCacheJson;
        String cacheKey = state.key;
        ScanEntry cacheEntry = virusmap.get(state.key);
        //not use cache
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        ResponseCloudCacheModle responsecache = JsonParser.fromJson(json, ResponseCloudCacheModle.class);
        //if parse json wrong
        if (responsecache == null) {
            return false;
        }
        // CacheTime and UpdateDateTime come in seconds and are scaled to milliseconds; 1000L keeps
        // the product in long arithmetic.
        long ms = responsecache.CacheTime * 1000L;
        ResponseMcAfeeModle responsemcafee = responsecache.McAfee;
        //not use cloud cache
        if (responsemcafee == null) {
            cacheEntry.cacheTime = ms;
            return false;
        }
        ResponseVersionModle responseversion = responsemcafee.Version;
        long endTime = responsemcafee.UpdateDateTime * 1000L;
        long startTime = System.currentTimeMillis();
        //not use cloud cache, the cloud result is older than the cache time
        if (isCacheExpired(startTime, endTime, ms)) {
            cacheEntry.cacheTime = ms;
            return false;
        }
        // With CacheTime 86400, the period is 86,400,000 ms; a verdict updated 3,600,000 ms ago is
        // still fresh, and the entry keeps 82,800,000 ms of remaining cache time.
        cacheEntry.cacheTime = getRemainingCacheTime(startTime, endTime, ms);
        ResponseResultModle responseresult = responsemcafee.Result;
        //category:0    SAFE app
        if (responseresult.Category == 0) {
            String type_des = ScanLabelUtils.getTypeKey(-10000);
            String des = ScanLabelUtils.getTypeLabel(context, type_des);
            scanResultDelivery.postScanInfo(1, new
                    ScanInfo(1,
                    state.key, null, null, 0, cacheEntry.appName, type_des, -10001, des), cacheEntry);
            if (state != null && state.response != null) {
                saveCacheEntry(cacheStore, message, cacheEntries, cacheKey, cacheEntry,
                        state.virusName, state.descriptionKey, type_des, -10001, state.response.result, des, 0);
            }

        } else if (responseresult.Category == 1) {
            //category:1   virus  app
            String result_des = responseresult.VirusName;
            // Here the type comes from the cloud's Type field, whereas postVirusResult derives it
            // from the virus name.
            int type_value = responseresult.Type;
            String type_key = ScanLabelUtils.getTypeKey(type_value);
            String des = responseresult.VirusDesc;
            String descrption = ScanResultHandler.getDescriptionByKey(context, des);
            String des2 = ScanLabelUtils.getTypeLabel(context, type_key);
            scanResultDelivery.postScanInfo(1, new
                    ScanInfo(1, state.key,
                    result_des, descrption, 1, cacheEntry.appName, type_key, 0, des2), cacheEntry);
            if (state != null && state.response != null) {
                saveCacheEntry(cacheStore, message, cacheEntries, cacheKey, cacheEntry, state.virusName, descrption, type_key, 0,
                        state.response.result, des2,1);
            }


        } else if (responseresult.Category == 2) {
            Logger.forTag("VirusEngine").error("Fuck this condition\uff01\uff01\uff01\uff01");
            //category:2  unknow  app
            String type_des = ScanLabelUtils.getTypeKey(-10000);
            String des = ScanLabelUtils.getTypeLabel(context, type_des);
            scanResultDelivery.postScanInfo(1, new
                    ScanInfo(1,
                    state.key, null, null, 0, cacheEntry.appName, type_des, -10001, des), cacheEntry);
            if (state != null && state.response != null) {
                saveCacheEntry(cacheStore, message, cacheEntries, cacheKey, cacheEntry,
                        state.virusName, state.descriptionKey, type_des, -10001, state.response.result, des, 0);
            }
        }
        // A category other than 0, 1 or 2 posts nothing, yet the key is still removed and true is
        // returned, so the entry counts as handled.
        if (virusmap.containsKey(state.key)) {
            virusmap.remove(state.key);
        }
        return true;


    }

    /**
     * Returns true when more than interval milliseconds have passed since updatetime; an elapsed
     * time equal to the interval still counts as fresh.
     */
    public static boolean isCacheExpired(long localtime, long updatetime, long interval) {
        return localtime - updatetime > interval;
    }

    /**
     * Gives the remaining lifetime in milliseconds: zero at the exact boundary, and negative only
     * for values that isCacheExpired already rejects.
     */
    public static long getRemainingCacheTime(long localtime, long updatetime, long interval) {
        return interval - (localtime - updatetime);
    }
}
