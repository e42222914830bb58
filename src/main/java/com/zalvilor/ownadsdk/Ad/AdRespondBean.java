/*
 * Holds one parsed ad-server reply: the list of ad entries, a cache flag, a result code and a
 * message. AdController fills it from JSON. It then reads the result code to choose between
 * delivering ads and reporting an error, and the cache flag to decide whether the raw reply is
 * stored.
 */
package com.zalvilor.ownadsdk.Ad;

import java.util.List;

public class AdRespondBean {
    private List<AdObj> responseData;
    /**
     * 1 means the raw reply is kept in the local cache under the space code, and 0 means it is
     * not; AdController treats any value other than 1 as no caching.
     */
    private int cache;              //1缓存    0不缓存
    private int resultCode;
    private String resultMsg;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public List<AdObj> getResponseData() {
        return responseData;
    }

    public void setResponseData(List<AdObj> responseData) {
        this.responseData = responseData;
    }

    public void setCache(int cache){
        this.cache = cache;
    }

    public int getCache(){return this.cache; }

    @Override
    public String toString() {
        return "AdRespondBean{" +
                "responseData=" + responseData +
                ", cache='" + cache + '\'' +
                ", resultCode='" + resultCode + '\'' +
                ", resultMsg='" + resultMsg + '\'' +
                '}';
    }
}
