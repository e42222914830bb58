/*
 * Holds one ad's fields, copied from an AdObj together with the ad space key, plus a report type,
 * and exposes device values it reads from the static fields of DeviceConstants. The ad fields
 * belong to each instance, while every device getter returns class-wide state. All instances
 * therefore see the same device values, namely whatever was last stored there. The DeviceInfos
 * constructor stores most of them, and until it runs they hold null or 0.
 */
package com.zalvilor.ownadsdk.devices;

import com.zalvilor.ownadsdk.Ad.AdObj;

public class AdBaseData extends DeviceConstants{

    private int adgroupid;
    private int adid;
    private int adsetid;
    private double bid;
    private int appshowtype;
    private String bidtype;
    private int landingpage;
    private String pkgname;
    private String tk;
    private int uid;
    private String url;
    /**
     * Not set by the AdObj constructor, so it stays 0 until setRepoTyp is called.
     */
    private int repoTyp;
    private String spacekey;

    public AdBaseData() {
    }

    public String getSpacekey() {
        return spacekey;
    }

    public void setSpacekey(String spacekey) {
        this.spacekey = spacekey;
    }

    /**
     * obji must not be null, or the first getter call throws NullPointerException.
     */
    public AdBaseData(AdObj obji, String spacekey) {
        setAdgroupid(obji.getAdgroupId());
        setAdid(obji.getAdId());
        setAdsetId(obji.getAdsetId());
        setBid(obji.getBid());
        setAppshowtype(obji.getAppShowType());
        setBidtype(obji.getBidType());
        setLandingpage(obji.getLandingPage());
        setPkgname(obji.getPkgName());
        setTk(obji.getTk());
        setUid(obji.getUid());
        setUrl(obji.getUrl());
        setSpacekey(spacekey);
    }

    public int getAdgroupid() {
        return adgroupid;
    }

    public void setAdgroupid(int adgroupid) {
        this.adgroupid = adgroupid;
    }

    public int getAdsetid() {
        return adsetid;
    }

    public void setAdsetId(int adsetId) {
        this.adsetid = adsetId;
    }

    public int getLandingPage() {
        return landingpage;
    }

    public void setLandingpage(int landingpage) {
        this.landingpage = landingpage;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getPkgname() {
        return pkgname;
    }

    public void setPkgname(String pkgname) {
        this.pkgname = pkgname;
    }

    public String getTk() {
        return tk;
    }

    public void setTk(String tk) {
        this.tk = tk;
    }

    public double getBid() {
        return bid;
    }

    public void setBid(double bid) {
        this.bid = bid;
    }

    public int getAppshowtype() {
        return appshowtype;
    }

    public void setAppshowtype(int appshowtype) {
        this.appshowtype = appshowtype;
    }

    public String getBidtype() {
        return bidtype;
    }

    public void setBidtype(String bidtype) {
        this.bidtype = bidtype;
    }

    public int getAdid() {
        return adid;
    }

    public void setAdid(int adid) {
        this.adid = adid;
    }

    //系统平台，常量值1
    public int getSdkType() {
        return sdkType;
    }

    public void setRepoTyp(int repoTyp) {
        this.repoTyp = repoTyp;
    }

    public int getRepoTyp() {
        return repoTyp;
    }

    //-----设备数据---

    /**
     * 获取Android id
     */
    public String getAndroidId() {
        return androidId;
    }

    /**
     * 获取广告Id
     */
    public String getGaid() {
        return gaid;
    }

    public String getLanguage() {
        return language;
    }


    /**
     * Holds the network type captured when DeviceInfos was built; it is not read again here.
     */
    public int getNetwork() {
        return network;
    }


    public String getOsVer() {
        return osVer;
    }


    //版本号，常量值1
    public int getV() {
        return v;
    }

    //手机品牌
    public String getPhoneBrand() {
        return phoneBrand;
    }

    //手机型号
    public String getPhoneModel() {
        return phoneModel;
    }

    public String getTimezone() {
        return timezone;
    }

    /**
     * Starts at 1 in DeviceConstants.
     */
    public int getAppkey() {
        return appkey;
    }

    /**
     * DeviceInfos does not assign country, brand or lv, so these three getters return null unless
     * other code stores values in DeviceConstants.
     */
    public String getCountry() {
        return country;
    }


    /**
     * Reads the static brand field, which is distinct from phoneBrand; DeviceInfos puts the device
     * brand into phoneBrand only.
     */
    public String getBrand() {
        return brand;
    }


    public String getLv() {
        return lv;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
