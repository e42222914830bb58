/*
 * Wraps a JSONObject so that string reads return "" instead of throwing.
 */
package com.jalvavo.newcleaner.applock.module.pendant;

import org.json.JSONObject;

/**
 * Reads JSON fields without exceptions: a missing field reads as "".
 */
public class JsonHelper {

    private final JSONObject object;

    private JsonHelper(JSONObject object) {
        this.object = object;
    }

    public static JsonHelper wrap(JSONObject object) {
        return new JsonHelper(object);
    }

    public String getString(String key) {
        // A null object and a missing key both give "".
        return object == null ? "" : object.optString(key, "");
    }
}
