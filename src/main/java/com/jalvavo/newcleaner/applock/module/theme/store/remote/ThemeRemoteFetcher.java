/*
 * Requests the theme list from the server on a new background thread, posting a JSON description
 * of the app, the current and previous theme and the device, and parses the reply with Gson into
 * RequestThemesInfo. The callback is invoked on that background thread, so callers must move UI
 * work to their own thread. When HttpClient.getInstance returns null, the thread ends without
 * calling either callback method.
 */
package com.jalvavo.newcleaner.applock.module.theme.store.remote;

import android.content.Context;
import android.os.Build;

import com.jalvavo.basemodule.log.Logger;
import com.jalvavo.newcleaner.applock.config.ServerSettings;
import com.jalvavo.newcleaner.applock.module.theme.ThemeManager;
import com.jalvavo.newcleaner.applock.module.theme.store.bean.RequestThemesInfo;
import com.jalvavo.newcleaner.applock.module.theme.store.bean.ThemeInfo;
import com.jalvavo.newcleaner.applock.utils.DeviceInfoUtils;
import com.jalvavo.newcleaner.applock.utils.FileUtil;
import com.jalvavo.newcleaner.applock.utils.NetworkUtils;
import com.jalvavo.newcleaner.virusengine.net.HttpClient;
import com.jalvavo.newcleaner.virusengine.net.HttpConnection;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.Locale;

public class ThemeRemoteFetcher {

    private static final String THEMES_URL = "https://sec.themestore.example/applock/api/20161126/config/themes/";

    public void fetch(final Context context, final ThemesCallback callback) {

        // Every call to fetch starts its own thread; overlapping calls are not merged or
        // cancelled.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The default locale's language code is appended to the base path before it is
                // passed through ServerSettings.resolve.
                String url = ServerSettings.resolve(context, THEMES_URL + Locale.getDefault().getLanguage());
                HttpClient httpClient = HttpClient.getInstance(context);

                if(httpClient != null ) {
                    try {
                        Logger.error("URL = "+url);
                        byte[] requestBody = buildRequestBody(context).getBytes();
                        HttpConnection.Response response = httpClient.request(url, requestBody, null, HttpClient.HttpMethod.POST);

                        // A null response means the request failed; the last error's code and
                        // message are passed on, or -1 and null when no error was recorded.
                        if (response == null) {
                            HttpClient.HttpError error = httpClient.getLastError();

                            if (callback != null) {
                                callback.onError(error == null ? -1 : error.code, error == null ? null : error.message);
                            }

                        } else {
                            // Reading and parsing also run on this thread; any exception from them
                            // is caught below and reported with code -1.
                            String json = FileUtil.readString(response);
                            RequestThemesInfo themes = parseThemes(json);

                            if (callback != null) {
                                callback.onSuccess(themes);
                            }
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onError(-1, e.getMessage());
                        }
                    }
                }

            }
        }).start();
    }

    private RequestThemesInfo parseThemes(String json) {
        return new Gson().fromJson(json, RequestThemesInfo.class);
    }


    /**
     * Body shape: top-level keys AS, Theme and Device, each holding a nested object built by the
     * methods below.
     */
    private String buildRequestBody(Context context) {
        JsonObject requestObj = new JsonObject();
        requestObj.add("AS", buildAppInfo(context));
        requestObj.add("Theme", buildThemeInfo(context));
        requestObj.add("Device", buildDeviceInfo(context));
        return requestObj.toString();
    }

    private JsonObject buildDeviceInfo(Context context) {
        JsonObject deviceObj = new JsonObject();
        deviceObj.addProperty("Brand", Build.BRAND);
        deviceObj.addProperty("Model", Build.MODEL);
        deviceObj.addProperty("AndroidSDK", Build.VERSION.SDK_INT);
        deviceObj.addProperty("AndroidID", DeviceInfoUtils.getAndroidId(context));
        deviceObj.addProperty("Language", DeviceInfoUtils.getLanguage(context));
        deviceObj.addProperty("Country", Locale.getDefault().getCountry());
        deviceObj.addProperty("NetWork", NetworkUtils.getNetworkInfo(context).getType());
        return deviceObj;
    }

    private JsonObject buildThemeInfo(Context context) {
        JsonObject themeObj = new JsonObject();
        themeObj.add("Current", buildCurrentTheme(ThemeManager.getInstance().getCurrentTheme(context)));
        themeObj.add("History", buildHistoryTheme(ThemeManager.getInstance().getHistoryTheme()));

        return themeObj;
    }

    private JsonObject buildCurrentTheme(ThemeInfo currentTheme) {
        JsonObject currentObj = new JsonObject();
        // A missing current theme is sent as ID "window_default" with Begin 0.
        currentObj.addProperty("ID", currentTheme == null ? "window_default" : currentTheme.getId());
        currentObj.addProperty("Begin", currentTheme == null ? 0L : currentTheme.getBeginTime());
        return currentObj;
    }

    private JsonObject buildHistoryTheme(ThemeInfo historyTheme) {
        JsonObject historyObj = new JsonObject();
        // Same fallback as the current theme, with End also 0.
        historyObj.addProperty("ID", historyTheme == null ? "window_default" : historyTheme.getId());
        historyObj.addProperty("Begin", historyTheme == null ? 0L : historyTheme.getBeginTime());
        historyObj.addProperty("End", historyTheme == null ? 0L : historyTheme.getEndTime());
        return historyObj;
    }

    private JsonObject buildAppInfo(Context context) {
        JsonObject appObj = new JsonObject();
        appObj.addProperty("PackageName", context.getPackageName());
        // The package name comes from the context, but the version code and name are fixed
        // literals.
        appObj.addProperty("VersionCode", 1008108);
        appObj.addProperty("VersionName", "1.0.8.108");
        return appObj;
    }

    /**
     * Both methods are called on the fetcher's background thread; an exception thrown from
     * onSuccess is caught by fetch and then also reported through onError.
     */
    public interface ThemesCallback {
        void onError(int code, String message);

        void onSuccess(RequestThemesInfo info);
    }
}
