/*
 * Builds a GET URL from the server setting, an endpoint path and the caller's params, sends it
 * through one shared OkHttp client, and turns the JSON body into the requested type with Gson.
 * Every public method goes through get(), and they differ only in path and result class. A
 * locationKey param goes into the path and never into the query. The async flag chooses between
 * OkHttp's enqueue and a blocking execute that feeds the same response handler, so both modes
 * report through one success and failure path and always close the response.
 */
package com.jalvavo.newcleaner.smartLock.weather;

import com.google.gson.Gson;
import com.jalvavo.newcleaner.MyApplication;
import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.smartLock.weather.bean.CurrentWeatherForecastsEntity;
import com.jalvavo.newcleaner.smartLock.weather.bean.DailyForecastsBean;
import com.jalvavo.newcleaner.smartLock.weather.bean.SearchCityEntity;
import com.jalvavo.newcleaner.util.PreferenceHelper;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Client of the weather service: city search by name or position, current conditions and daily
 * forecasts of a location key. The service address is the "weather_server_url" setting (default:
 * R.string.weather_server_url). Callbacks arrive on a worker thread when async, otherwise on the
 * calling thread; onFailure gets the HTTP status, or ERROR_NETWORK / ERROR_DATA.
 */
public class WeatherApi {

    public static final String SERVER_URL_KEY = "weather_server_url";
    /**
     * Negative, so these never collide with the HTTP statuses response.code() gives; the callback
     * tells all of them apart by value alone.
     */
    public static final int ERROR_NETWORK = -1;
    public static final int ERROR_DATA = -2;

    public interface WeatherCallback<T> {
        void onSuccess(T result);

        void onFailure(int code);
    }

    private static WeatherApi instance;
    private final OkHttpClient client = new OkHttpClient();
    private final Gson gson = new Gson();

    /**
     * Created lazily under the class lock, so concurrent first calls still share a single client
     * and Gson.
     */
    public static synchronized WeatherApi getInstance() {
        if (instance == null) {
            instance = new WeatherApi();
        }
        return instance;
    }

    /** params: language, locationKey. */
    public void getCurrentConditions(Map<String, String> params, WeatherCallback<CurrentWeatherForecastsEntity[]> callback, boolean async) {
        get("currentconditions/v1/" + params.get("locationKey"), params, CurrentWeatherForecastsEntity[].class, callback, async);
    }

    /** params: language, locationKey. */
    public void getDailyForecasts(Map<String, String> params, WeatherCallback<DailyForecastsBean> callback, boolean async) {
        get("forecasts/v1/daily/5day/" + params.get("locationKey"), params, DailyForecastsBean.class, callback, async);
    }

    /** params: language, q (a city name). */
    public void searchCities(Map<String, String> params, WeatherCallback<SearchCityEntity[]> callback, boolean async) {
        get("locations/v1/cities/search", params, SearchCityEntity[].class, callback, async);
    }

    /** params: language, q ("latitude,longitude"). */
    public void searchByPosition(Map<String, String> params, WeatherCallback<SearchCityEntity> callback, boolean async) {
        get("locations/v1/cities/geoposition/search", params, SearchCityEntity.class, callback, async);
    }

    /**
     * Example: params {language=en, locationKey=123} with path currentconditions/v1/123 requests
     * .../currentconditions/v1/123?language=en; the query order follows the map's iteration order.
     */
    private <T> void get(String path, Map<String, String> params, final Class<T> type, final WeatherCallback<T> callback, boolean async) {
        HttpUrl base = HttpUrl.parse(getServerUrl());
        // A setting that does not parse as an http or https URL fails at once with ERROR_NETWORK,
        // on the calling thread even when async.
        if (base == null) {
            callback.onFailure(ERROR_NETWORK);
            return;
        }
        HttpUrl.Builder url = base.newBuilder().addPathSegments(path);
        for (Map.Entry<String, String> param : params.entrySet()) {
            // locationKey is skipped because the public methods already put it into the path.
            if (!"locationKey".equals(param.getKey())) {
                url.addQueryParameter(param.getKey(), param.getValue());
            }
        }
        Call call = client.newCall(new Request.Builder().url(url.build()).build());
        Callback handler = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(ERROR_NETWORK);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A non-2xx status, e.g. 404, is reported as that status without reading the
                    // body.
                    if (!response.isSuccessful()) {
                        callback.onFailure(response.code());
                        return;
                    }
                    T result;
                    try {
                        // A failure to read the body is I/O and is reported as a network error;
                        // any runtime failure in reading or parsing, such as malformed JSON,
                        // becomes ERROR_DATA.
                        result = gson.fromJson(response.body().string(), type);
                    } catch (IOException e) {
                        callback.onFailure(ERROR_NETWORK);
                        return;
                    } catch (RuntimeException e) {
                        callback.onFailure(ERROR_DATA);
                        return;
                    }
                    callback.onSuccess(result);
                } finally {
                    // Closing in finally frees the connection on every path, the early returns
                    // included.
                    response.close();
                }
            }
        };
        if (async) {
            call.enqueue(handler);
        } else {
            try {
                // execute blocks this thread, and the response goes through the same handler, so
                // sync callbacks run on the caller's thread before get returns.
                handler.onResponse(call, call.execute());
            } catch (IOException e) {
                handler.onFailure(call, e);
            }
        }
    }

    private static String getServerUrl() {
        String defaultUrl = MyApplication.Companion.getCurrentInstance().getString(R.string.weather_server_url);
        return (String) PreferenceHelper.get(SERVER_URL_KEY, defaultUrl);
    }
}
