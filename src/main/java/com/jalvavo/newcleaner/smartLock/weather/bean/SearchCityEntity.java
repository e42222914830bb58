/*
 * Gson fills Key and the names from the service's JSON.
 */
package com.jalvavo.newcleaner.smartLock.weather.bean;

/**
 * A city of the weather service: its location key and names, as the service sends them.
 */
public class SearchCityEntity {
    public String Key;
    public String LocalizedName;
    public Area Country;

    public static class Area {
        public String LocalizedName;
    }

    /**
     * Without a country name this gives "Paris", otherwise "Paris, France".
     */
    public String getDisplayName() {
        if (Country == null || Country.LocalizedName == null) {
            return LocalizedName;
        }
        return LocalizedName + ", " + Country.LocalizedName;
    }
}
