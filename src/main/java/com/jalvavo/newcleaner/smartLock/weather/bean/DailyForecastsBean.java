/*
 * Gson fills the fields by their exact JSON names; each DailyForecast holds a date, a minimum and
 * a maximum as ValueBean, and the day's icon number for WeatherIcons.
 */
package com.jalvavo.newcleaner.smartLock.weather.bean;

import java.util.List;

/**
 * The daily forecasts of a location as the weather service sends them.
 */
public class DailyForecastsBean {
    public List<DailyForecast> DailyForecasts;

    public static class DailyForecast {
        public String Date;
        public Range Temperature;
        public Part Day;
    }

    public static class Range {
        public CurrentWeatherForecastsEntity.ValueBean Minimum;
        public CurrentWeatherForecastsEntity.ValueBean Maximum;
    }

    public static class Part {
        public int Icon;
    }
}
