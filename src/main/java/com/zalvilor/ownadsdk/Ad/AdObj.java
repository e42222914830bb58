/*
 * A mutable holder for one ad: its ids, bid and bid type, button, description and title texts,
 * image and logo urls, package name and link. Each field has a plain getter and setter with no
 * checks. Number fields stay 0 and text fields stay null until they are set.
 */
package com.zalvilor.ownadsdk.Ad;

/**
 * One ad of an ad server reply (an entry of responseData).
 */
public class AdObj {
    /**
     * The four id fields and the two int show settings are independent plain values. Nothing here
     * relates them to one another.
     */
    private int adId;
    private int adgroupId;
    private int adsetId;
    private int appShowType;
    private int uid;
    private int landingPage;
    /**
     * bid is held as a double and bidType as free text; neither is checked.
     */
    private double bid;
    private String bidType;
    private String buttonTxt;
    private String des;
    private String image;
    private String logo;
    private String pkgName;
    private String title;
    private String url;
    private String tk;

    /**
     * Getters and setters only read or write the field, with no validation or conversion.
     */
    public int getAdId() { return adId; }
    public void setAdId(int adId) { this.adId = adId; }
    public int getAdgroupId() { return adgroupId; }
    public void setAdgroupId(int adgroupId) { this.adgroupId = adgroupId; }
    public int getAdsetId() { return adsetId; }
    public void setAdsetId(int adsetId) { this.adsetId = adsetId; }
    public int getAppShowType() { return appShowType; }
    public void setAppShowType(int appShowType) { this.appShowType = appShowType; }
    public int getUid() { return uid; }
    public void setUid(int uid) { this.uid = uid; }
    public int getLandingPage() { return landingPage; }
    public void setLandingPage(int landingPage) { this.landingPage = landingPage; }
    public double getBid() { return bid; }
    public void setBid(double bid) { this.bid = bid; }
    public String getBidType() { return bidType; }
    public void setBidType(String bidType) { this.bidType = bidType; }
    public String getButtonTxt() { return buttonTxt; }
    public void setButtonTxt(String buttonTxt) { this.buttonTxt = buttonTxt; }
    public String getDes() { return des; }
    public void setDes(String des) { this.des = des; }
    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
    public String getLogo() { return logo; }
    public void setLogo(String logo) { this.logo = logo; }
    public String getPkgName() { return pkgName; }
    public void setPkgName(String pkgName) { this.pkgName = pkgName; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getTk() { return tk; }
    public void setTk(String tk) { this.tk = tk; }

    /**
     * Prints only adId, title and url; all other fields are left out of the text.
     */
    @Override
    public String toString() {
        return "AdObj{adId=" + adId + ", title='" + title + "', url='" + url + "'}";
    }
}
