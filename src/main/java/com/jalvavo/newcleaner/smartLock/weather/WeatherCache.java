/*
 * Wraps a private SharedPreferences file and picks the storage type from the value's runtime
 * class, so a key must be read back with the getter that matches how it was put.
 */
package com.jalvavo.newcleaner.smartLock.weather;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * The weather answers kept between lock screens: numbers and strings as they are, anything else
 * as JSON.
 */
public class WeatherCache {

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    public WeatherCache(Context context) {
        preferences = context.getSharedPreferences("weather_cache", Context.MODE_PRIVATE);
    }

    /**
     * An absent key reads as 0 here and as null from the string getters.
     */
    public long getLong(String key) {
        return preferences.getLong(key, 0L);
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public <T> T getObject(String key, Class<T> type) {
        String json = preferences.getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            // Unparseable JSON or a type mismatch returns null, the same as a missing key.
            return gson.fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    public void put(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else {
            // Integers, other boxed numbers and null land here as JSON text, so they must be read
            // with getObject, not getLong.
            editor.putString(key, gson.toJson(value));
        }
        // apply updates the in-memory values at once and writes the file in the background.
        editor.apply();
    }
}
