/*
 * Sends GET requests through one shared OkHttp client with 15 s connect and 30 s read timeouts,
 * after ServerSettings maps the URL.
 */
package com.jalvavo.newcleaner.applock.module.pendant;

import com.jalvavo.newcleaner.applock.config.ServerSettings;

import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Asynchronous GET requests of the pendant icons (OkHttp), sent where the server setting points.
 */
public class HttpClient {

    private static HttpClient instance;
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();

    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    public void get(String url, Callback callback) {
        // enqueue returns at once; OkHttp calls the callback on its own background thread, not the
        // main thread.
        client.newCall(new Request.Builder().url(ServerSettings.resolve(url)).build()).enqueue(callback);
    }
}
