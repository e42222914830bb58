/*
 * Gson fills the capitalised fields by their exact JSON names; Temperature carries one reading
 * twice, as Imperial and Metric, each a Value and a Unit string.
 */
package com.jalvavo.newcleaner.smartLock.weather.bean;

/**
 * Current conditions of a location as the weather service sends them; cityKey is the location
 * key the app stores with them.
 */
public class CurrentWeatherForecastsEntity {
    public String WeatherIcon;
    public String WeatherText;
    public TemperatureBean Temperature;
    public String cityKey;

    public static class TemperatureBean {
        public ValueBean Imperial;
        public ValueBean Metric;
    }

    public static class ValueBean {
        public String Value;
        public String Unit;
    }
}
