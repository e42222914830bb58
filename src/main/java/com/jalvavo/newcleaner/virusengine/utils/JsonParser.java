/*
 * One shared Gson does the parsing. Any exception is turned into a null result for the caller.
 */
package com.jalvavo.newcleaner.virusengine.utils;

import com.google.gson.Gson;

public class JsonParser {
    /**
     * Gson is thread-safe, so one instance serves every call.
     */
    private static final Gson GSON = new Gson();

    /** The parsed object, or null when json is not valid for the class. */
    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return GSON.fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }
}
