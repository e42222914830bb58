/*
 * Base type for ad report events. Subclass constructors fill the shared protected fields and set
 * eventname. toJson turns those fields into one JSON record, and getRepoJson wraps that record in
 * a request envelope for immediate posting. isInstant lets RepoUtil choose between posting now and
 * queueing through RepoHandler.
 */
package com.zalvilor.ownadsdk.report;

import android.content.Context;
import android.text.TextUtils;

import com.zalvilor.ownadsdk.utils.Tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class RepoEvent {

    protected static final String AD_SHOW = "AD_SHOW";
    protected static final String AD_REQUEST = "AD_REQUEST";
    protected static final String AD_RETURN_SUCC = "AD_RETURN_SUCC";
    protected static final String AD_RETURN_FAIL = "AD_RETURN_FAIL";
    protected static final String AD_CLICK = "AD_CLICK";
    protected static final String AD_SKIP_FAIL = "AD_SKIP_FAIL";

    protected String eventname;
    protected int spacekey;//广告位标志
    protected String landingpage;//落地页url
    protected String pkgname;//下载的包
    protected String tk;//监测链接
    protected int adgroupid;//广告计划id
    protected int adid;//广告编号id
    protected int uid;//素材组id
    protected int adsetid;//广告组id
    protected double bid;//广告出价
    protected String bidtype;//广告出价类型
    protected int appshowtype; //广告形式

    /**
     * Request and fail events carry only eventname and spacekey; every other event also gets the
     * ad fields, with empty or null strings written as "NIL". For example RepoRequestFail(7)
     * yields {"eventname":"AD_RETURN_FAIL","spacekey":7}. eventname must be set before this is
     * called, because equals is invoked on it.
     */
    public JSONObject toJson(Context context) {
        JSONObject json = new JSONObject();
        if (eventname.equals(AD_REQUEST) || eventname.equals(AD_RETURN_FAIL)) {
            try {
                json.put("eventname", eventname);
                json.put("spacekey", spacekey);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                json.put("eventname", eventname);
                json.put("spacekey", spacekey);
                json.put("landingpage", TextUtils.isEmpty(landingpage) ? "NIL" : landingpage);
                json.put("pkgname", TextUtils.isEmpty(pkgname) ? "NIL" : pkgname);
                json.put("tk", TextUtils.isEmpty(tk) ? "NIL" : tk);
                json.put("bid", bid);
                json.put("bidtype", TextUtils.isEmpty(bidtype) ? "NIL" : bidtype);
                json.put("appshowtype", appshowtype);
                json.put("adsetid", adsetid);
                json.put("adgroupid", adgroupid);
                json.put("adid", adid);
                json.put("uid", uid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }


    /**
     * Wraps this single record in a one-element array under "data" of the base object from
     * Tools.getRepoBaseJson. A JSONException while adding it is only printed, so the envelope is
     * then returned without data.
     */
    public JSONObject getRepoJson(Context context) {

        JSONArray dataArray = new JSONArray();
        dataArray.put(toJson(context));

        JSONObject repoJson = Tools.getRepoBaseJson(context);
        try {
            repoJson.put("data", dataArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return repoJson;
    }

    public abstract boolean isInstant();
}
