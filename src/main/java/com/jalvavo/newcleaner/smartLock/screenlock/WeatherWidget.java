/*
 * Shows the current temperature, weather icon, city and condition text on the lock screen, drawing
 * from a local WeatherCache keyed by a location key. loadData reads the saved city key and calls
 * refreshWeather. With a key it shows cached data and refetches current conditions once the cached
 * stamp is two hours old. Without one it asks WeatherLocationManager for a location, whose
 * onSuccess fetches forecasts and saves the city. Fetch callbacks write the results and a
 * weather_time stamp into the cache and then redraw through showWeather.
 */
package com.jalvavo.newcleaner.smartLock.screenlock;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvavo.newcleaner.MyApplication;
import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.smartLock.weather.WeatherApi;
import com.jalvavo.newcleaner.smartLock.weather.WeatherCache;
import com.jalvavo.newcleaner.smartLock.weather.WeatherIcons;
import com.jalvavo.newcleaner.smartLock.weather.WeatherLocationManager;
import com.jalvavo.newcleaner.smartLock.weather.bean.CurrentWeatherForecastsEntity;
import com.jalvavo.newcleaner.smartLock.weather.bean.DailyForecastsBean;
import com.jalvavo.newcleaner.smartLock.weather.bean.SearchCityEntity;
import com.jalvavo.newcleaner.util.PreferenceHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 手机锁屏天气
 */

public class WeatherWidget extends ScreenLockModule implements WeatherApi.WeatherCallback<DailyForecastsBean>, WeatherLocationManager.LocationListener {

    // 2小时拉取一次后台数据
    public static final int CACHE_DURATION_MS = 1000 * 60 * 60 * 2;
    private WeatherCache weatherCache;
    /**
     * Temperature unit flag, reloaded from the temperture_unit_c preference (default false) before
     * rendering.
     */
    private Boolean celsius = true;
    private String cityKey;

    /**
     * Raw temperature string from the Imperial field. It is treated as Fahrenheit and converted on
     * display when Celsius is chosen.
     */
    private String temperatureValue;

    private static final String LOCATION_PERMISSION = "android.permission.ACCESS_COARSE_LOCATION";

    private CurrentWeatherForecastsEntity currentWeather;

    private SearchCityEntity city;

    private TextView locationText;
    private TextView statusText;
    private TextView temperatureText;
    private ImageView locationIcon;
    private WeatherLocationManager locationManager;
    /**
     * Condition labels indexed by weather icon number minus one; while null, the status text is
     * not set.
     */
    private String[] weatherDescriptions = null;
    private boolean firstLoad = true;

    public WeatherWidget(Context context, ViewGroup holder) {
        super(context, holder);
    }

    @Override
    public void initViews() {
        temperatureText = (TextView) rootView.findViewById(R.id.screenlock_weather_temperture);
        locationIcon = (ImageView) rootView.findViewById(R.id.screenlock_weather_location_icon);
        locationText = (TextView) rootView.findViewById(R.id.screenlock_weather_location);
        statusText = (TextView) rootView.findViewById(R.id.screenlock_weather_status);
    }

    @Override
    public void loadData() {
        // The location manager and its listener registration are created once; later loadData
        // calls reuse them.
        if (locationManager == null) {
            locationManager = new WeatherLocationManager(MyApplication.Companion.getCurrentInstance());
            locationManager.addListener(this);
        }
        weatherCache = new WeatherCache(MyApplication.Companion.getCurrentInstance());
        // cityKey holds the key last stored by saveCity, or is empty when no city has been saved
        // yet.
        cityKey = getSavedCityKey();
        refreshWeather(cityKey);
    }

    public void refreshWeather(String key) {
        if (!TextUtils.isEmpty(key)) {
            showWeather(key);
        } else {
            // With no saved city the location is requested; the answer arrives through
            // onSuccess(SearchCityEntity).
            locationManager.requestLocation(-1);
        }
        if (!TextUtils.isEmpty(key)) {
            // The age of the cached data is compared with CACHE_DURATION_MS. For example, a stamp
            // written 3 hours earlier gives 10,800,000 ms, past the 7,200,000 ms limit, so current
            // conditions are fetched again.
            long time = System.currentTimeMillis() - weatherCache.getLong("weather_time" + key);
            if (time >= CACHE_DURATION_MS) {
                //重新获取数据
                fetchCurrentWeather(key, context.getResources().getConfiguration().locale.toString());
            }
        }
    }

    @Override
    public void onShow() {
        super.onShow();

        // Only a missing city key triggers a full reload; otherwise the widget keeps what was last
        // drawn.
        if (TextUtils.isEmpty(cityKey)) {
            loadData();
        }
    }

    /**
     * 更新天气
     */
    public void showWeather(String key) {
        try {
            weatherDescriptions = context.getResources().getStringArray(R.array.weather_icon_desc);
        } catch (Exception e) {
        }

        // With an empty key the previously loaded currentWeather is drawn again.
        if (!TextUtils.isEmpty(key)) {
            celsius = (boolean) PreferenceHelper.get("temperture_unit_c", false);
            currentWeather = weatherCache.getObject("share_key_current_weather" + key, CurrentWeatherForecastsEntity.class);
        }
        if (currentWeather != null) {
            // formatTemperatureText converts the value to rounded Celsius when the preference asks
            // for it, then the unit suffix is appended.
            temperatureValue = currentWeather.Temperature.Imperial.Value;
            temperatureText.setText(formatTemperatureText(temperatureValue, true));
            temperatureText.append(celsius ? context.getResources().getString(R.string.setting_temperture_unit_c) : context.getResources().getString(R.string.setting_temperture_unit_f));
            locationIcon.setImageResource(getWeatherIconRes(currentWeather.WeatherIcon));
        } else {
            temperatureText.setText(R.string.wifi_no_data);
            // Without cached weather, a no-data label and a placeholder icon are shown.
            locationIcon.setImageResource(R.drawable.x_wea);
        }

        SearchCityEntity cityEntity = getSavedCity();
        if (cityEntity != null && weatherDescriptions != null) {
            locationText.setText(cityEntity.getDisplayName());
            CurrentWeatherForecastsEntity currentWeatherForecastsEntity = weatherCache.getObject("share_key_current_weather" + cityEntity.Key, CurrentWeatherForecastsEntity.class);
            // Icon numbers start at 1, so icon "1" picks description index 0; an out-of-range
            // index leaves the status text unchanged.
            int index = currentWeatherForecastsEntity == null ? -1 : Integer.parseInt(currentWeatherForecastsEntity.WeatherIcon) - 1;
            if (index >= 0 && index < weatherDescriptions.length)
                statusText.setText(weatherDescriptions[index]);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Returns whole degrees as text. In Celsius, "33" becomes 0.555…, which rounds to 1 with
     * changeDecimal and truncates to 0 without it; in Fahrenheit, "72.9" truncates to 72.
     * Unparsable input is returned unchanged.
     */
    public String formatTemperature(String temperature, boolean changeDecimal) {
        try {
            celsius = (boolean) PreferenceHelper.get("temperture_unit_c", false);
            if (celsius == null)
                celsius = true;
            float temp = Float.parseFloat(temperature);
            int newTemp = (int) temp;
            if (celsius) {
                float celsiusTemp = fahrenheitToCelsius(temp);
                if (changeDecimal) {
                    newTemp = Math.round(celsiusTemp);
                } else {
                    newTemp = (int) celsiusTemp;
                }
            }
            return newTemp + "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return temperature;
    }

    public String formatTemperatureText(String temperature, boolean changeDecimal) {
        if (temperature == null) {
            return "";
        }
        String temp = formatTemperature(temperature, changeDecimal);
        // A single-character value is padded with a space on each side, so "5" becomes " 5 ".
        if (temp.length() == 1) {
            return " " + temp + " ";
        }
        return temp;
    }

    public static float fahrenheitToCelsius(float fahrenheit) {
        // Example: 50 °F gives (50 - 32) * 5 / 9 = 10.0 °C.
        return ((fahrenheit - 32) * 5.0f / 9.0f);
    }

    public int getWeatherIconRes(String weatherIcon) {
        try {
            // Returns -1 when the icon code is not a number.
            return WeatherIcons.getIconRes(Integer.parseInt(weatherIcon));
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public SearchCityEntity getSavedCity() {
        // saveCity stores a single SearchCityEntity under this key, and that entity is what is
        // read back here.
        SearchCityEntity cityEntity = weatherCache.getObject("share_key_weather_city_list", SearchCityEntity.class);
        if (cityEntity != null) {
            return cityEntity;
        }
        return null;
    }

    public String getSavedCityKey() {
        return weatherCache.getString("share_key_current_weather_city_key");
    }

    @Override
    public void release() {
        // Detaches this widget and stops location updates; the cache is left as it is.
        if (locationManager != null) {
            locationManager.removeListener(this);
            locationManager.stop();
        }
    }

    @Override
    public void onSuccess(SearchCityEntity searchCityEntity) {
        // Current conditions and daily forecasts are both fetched for the located city, and the
        // city is stored so that its key can be read back with getSavedCityKey.
        fetchForecasts(searchCityEntity);
        saveCity(searchCityEntity);
    }

    @Override
    public void onFailure(int i) {

    }

    @Override
    public void onSuccess(DailyForecastsBean bean) {

    }

    public void fetchForecasts(SearchCityEntity cityEntity) {
        String locale = context.getResources().getConfiguration().locale.toString();
        fetchCurrentWeather(cityEntity.Key, locale);
        fetchDailyForecast(cityEntity, locale);
    }

    private void fetchCurrentWeather(final String locationKey, String locale) {
        Map<String, String> params = new HashMap<>();
        params.put("language", locale);
        params.put("locationKey", locationKey);

        WeatherApi.getInstance().getCurrentConditions(params, new WeatherApi.WeatherCallback<CurrentWeatherForecastsEntity[]>() {
            @Override
            public void onSuccess(final CurrentWeatherForecastsEntity[] entity) {
                // Only the first entry is kept. It is tagged with the key, cached with a fresh
                // timestamp, and drawn 500 ms later on the main thread.
                if (entity != null && entity.length != 0) {
                    final CurrentWeatherForecastsEntity response = entity[0];
                    response.cityKey = locationKey;
                    weatherCache.put("share_key_current_weather" + locationKey, response);
                    weatherCache.put("weather_time" + locationKey, System.currentTimeMillis());
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showWeather(response.cityKey);
                        }
                    }, 500);
                }
            }

            @Override
            public void onFailure(int i) {

            }
        }, true);
    }

    private void fetchDailyForecast(final SearchCityEntity cityEntity, String locale) {
        Map<String, String> params = new HashMap<>();
        params.put("language", locale);
        params.put("locationKey", cityEntity.Key);
        WeatherApi.getInstance().getDailyForecasts(params, new WeatherApi.WeatherCallback<DailyForecastsBean>() {
            @Override
            public void onSuccess(DailyForecastsBean response) {
                if (response == null) return;
                List result = response.DailyForecasts;
                if (result != null && result.size() != 0) {
                    weatherCache.put("share_key_weatherforecasts" + cityEntity.Key, result);
                    // The daily fetch also refreshes weather_time, the stamp refreshWeather uses
                    // for its two-hour check.
                    weatherCache.put("weather_time" + cityEntity.Key, System.currentTimeMillis());
                }
            }

            @Override
            public void onFailure(int i) {

            }
        }, true);
    }

    public void saveCity(SearchCityEntity city) {
        weatherCache.put("share_key_weather_city_list", city);
        // Both the city object and its key are stored; getSavedCity and getSavedCityKey read them
        // back.
        weatherCache.put("share_key_current_weather_city_key", city.Key);
    }

    public void selectCity(SearchCityEntity cityEntity) {
        try {
            // Any exception from fetching or saving is printed and otherwise ignored.
            refreshCity(cityEntity);
            saveCity(cityEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshCity(SearchCityEntity cityEntity) {
        fetchForecasts(cityEntity);
    }

}
