/*
 * Builds HttpRequest objects: GET appends params to the URL as query parameters, and POST turns on
 * output only when a body is given. Both copy the headers onto the connection before it connects.
 * get only starts an HttpRequestTask with no body and returns at once; the reply arrives through
 * the callback.
 */
package com.evdador.sdk;

import android.net.Uri;

import java.io.IOException;
import java.net.URL;
import java.util.Map;

/**
 * Builds the SDK's HTTP requests and runs them in the background (HttpRequestTask).
 */
class SimpleHttpHelper {

    HttpRequest buildGetRequest(String url, Map<String, String> params, Map<String, String> headers) throws IOException {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // appendQueryParameter encodes both key and value, so a space becomes %20 and an &
                // inside a value cannot split the pair; a null map adds nothing.
                builder.appendQueryParameter(param.getKey(), param.getValue());
            }
        }
        return withHeaders(new HttpRequest(new URL(builder.build().toString()), "GET"), headers);
    }

    HttpRequest buildPostRequest(String url, Map<String, String> headers, String postBody) throws IOException {
        HttpRequest request = withHeaders(new HttpRequest(new URL(url), "POST"), headers);
        request.connection.setDoOutput(postBody != null);
        return request;
    }

    private HttpRequest withHeaders(HttpRequest request, Map<String, String> headers) {
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        return request;
    }

    void get(String url, Map<String, String> headers, ResponseCallback callback) {
        new HttpRequestTask(this, url, headers, null, callback).execute();
    }
}
