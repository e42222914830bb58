/*
 * Turns a cloud reply body into one HttpResult per item. It copies the flat fields and keeps the
 * CloudCache element as raw JSON text to be parsed later. Reply and Item mirror the wire names
 * through SerializedName, while HttpResult keeps the result in a nested Response.
 */
package com.jalvavo.newcleaner.virusengine.cloud;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import com.jalvavo.newcleaner.virusengine.utils.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * The cloud's answer on one app. response.result is "1" for a virus, "2" for a risk and "0" for
 * a clean app; cloudCacheJson is the cloud's cached verdict, which takes precedence while fresh.
 */
public class HttpResult {
    public String key;
    public String virusName;
    public String descriptionKey;
    public String cloudCacheJson;
    public Response response;

    public static class Response {
        public String result;
    }

    /** The answers in a reply body {"Results":[{Key, Result, VirusName, DescriptionKey, CloudCache}]}. */
    public static List<HttpResult> parse(String body) {
        List<HttpResult> results = new ArrayList<>();
        Reply reply = JsonParser.fromJson(body, Reply.class);
        // A body that does not parse, or one with no Results array, gives an empty list, never
        // null.
        if (reply == null || reply.results == null) {
            return results;
        }
        for (Item item : reply.results) {
            HttpResult result = new HttpResult();
            result.key = item.key;
            result.virusName = item.virusName;
            result.descriptionKey = item.descriptionKey;
            // Calling toString on a JsonElement gives its JSON text, so an object stays parseable
            // later; an absent CloudCache stays null.
            result.cloudCacheJson = item.cloudCache == null ? null : item.cloudCache.toString();
            result.response = new Response();
            // The result code is copied as text without checking it, so a code outside 0, 1 or 2
            // passes through unchanged.
            result.response.result = item.result;
            results.add(result);
        }
        return results;
    }

    private static class Reply {
        @SerializedName("Results")
        List<Item> results;
    }

    private static class Item {
        @SerializedName("Key")
        String key;
        @SerializedName("Result")
        String result;
        @SerializedName("VirusName")
        String virusName;
        @SerializedName("DescriptionKey")
        String descriptionKey;
        @SerializedName("CloudCache")
        JsonElement cloudCache;
    }
}
