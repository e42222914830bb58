/*
 * One offer record with setters for every column but getters only for package name, create time,
 * click link and transaction id. The expiry check reads create time, and ClickReporter reads the
 * click link and transaction id. create_time stays a String and is parsed by the database check,
 * so an unparsable value counts as expired. parseOffersJson reads no field and does not set
 * offers; callers pass in the column text and store the result with setOffers themselves.
 */
package com.evdador.sdk;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * One offer of the offer server, as stored in the ads table.
 */
public class HotServerAdEntity {
    private int app_info_id;
    private String title;
    private String transactionId;
    private String icon_url;
    private String cover_url;
    private String desc;
    private String rating;
    private String favors;
    private String package_name;
    private String category;
    private int rv_cache_time;
    private String rv;
    private String create_time;
    private int rv_status;
    private int rv_retry_count;
    private String offer_id;
    private String uuid;
    private String extra_info;
    private int click_status;
    private String click_temp;
    private String imp_temp;
    /**
     * Null until setOffers is called; the parser below never fills it.
     */
    private List<String> offers;

    public void setApp_info_id(int app_info_id) { this.app_info_id = app_info_id; }
    public void setTitle(String title) { this.title = title; }
    public void setTransactionId(String transactionId) { this.transactionId = transactionId; }
    public void setIcon_url(String icon_url) { this.icon_url = icon_url; }
    public void setCover_url(String cover_url) { this.cover_url = cover_url; }
    public void setDesc(String desc) { this.desc = desc; }
    public void setRating(String rating) { this.rating = rating; }
    public void setFavors(String favors) { this.favors = favors; }
    public void setPackage_name(String package_name) { this.package_name = package_name; }
    public void setCategory(String category) { this.category = category; }
    public void setRv_cache_time(int rv_cache_time) { this.rv_cache_time = rv_cache_time; }
    public void setRv(String rv) { this.rv = rv; }
    public void setCreate_time(String create_time) { this.create_time = create_time; }
    public void setRv_status(int rv_status) { this.rv_status = rv_status; }
    public void setRv_retry_count(int rv_retry_count) { this.rv_retry_count = rv_retry_count; }
    public void setOffer_id(String offer_id) { this.offer_id = offer_id; }
    public void setUuid(String uuid) { this.uuid = uuid; }
    public void setExtra_info(String extra_info) { this.extra_info = extra_info; }
    public void setClick_status(int click_status) { this.click_status = click_status; }
    public void setClick_temp(String click_temp) { this.click_temp = click_temp; }
    public void setImp_temp(String imp_temp) { this.imp_temp = imp_temp; }
    public void setOffers(List<String> offers) { this.offers = offers; }

    public String getPackage_name() { return package_name; }
    public String getCreate_time() { return create_time; }
    public String getClick_temp() { return click_temp; }
    public String getTransactionId() { return transactionId; }

    /**
     * The offers column holds a JSON array; each entry is kept as its JSON text. Bad JSON gives an
     * empty list.
     */
    public List<String> parseOffersJson(String json) {
        List<String> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                // Objects and arrays come back as JSON text, for example {"a":1}, but string
                // entries come back as plain text: ["x"] yields x without quotes.
                list.add(array.get(i).toString());
            }
        } catch (Exception e) {
            // Parsing happens before any entry is added, so an error here, bad or null input
            // included, is logged and the returned list is empty.
            Logger.logError("offers json: " + e);
        }
        return list;
    }
}
