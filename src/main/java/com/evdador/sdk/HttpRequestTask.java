/*
 * Runs one GET or POST request on an AsyncTask background thread and delivers the result to a
 * ResponseCallback through onPostExecute. The constructor used fixes the method. executeRequest
 * builds the request with SimpleHttpHelper, records an HttpCacheEntity that describes it, and lets
 * HttpResponseProcessor carry it out. A null result, whether from a failure or from an unbuilt
 * request, is reported through onError along with that entity, the status code and any caught
 * exception.
 */
package com.evdador.sdk;

import android.os.AsyncTask;

import java.util.Map;

class HttpRequestTask extends AsyncTask<HttpRequest, Void, ApiResponse> {
    final SimpleHttpHelper requestFactory;
    private final ResponseCallback callback;
    private final Map<String, String> headers;

    private final String url;
    private final String method;
    private Map<String, String> params = null;
    private String postBody;
    private HttpCacheEntity cacheEntry;
    private int responseCode;
    private Exception error;

    HttpRequestTask(SimpleHttpHelper requestFactory, String url, Map headers, Map params, ResponseCallback callback) {
        this.requestFactory = requestFactory;
        this.callback = callback;
        this.headers = headers;
        this.url = url;
        this.params = params;
        this.method = "GET";
    }

    HttpRequestTask(SimpleHttpHelper requestFactory, String url, Map headers, ResponseCallback callback, String postBody) {
        this.requestFactory = requestFactory;
        this.callback = callback;
        this.headers = headers;
        this.url = url;
        this.method = "POST";
        this.postBody = postBody;
    }

    /**
     * The HttpRequest arguments given to execute are not used; the request is built from the
     * fields set in the constructor.
     */
    @Override
    protected ApiResponse doInBackground(HttpRequest... requests) {
        return executeRequest(requests);
    }

    protected ApiResponse executeRequest(HttpRequest... requests) {
        try {
            HttpRequest request = null;
            if ("GET".equals(method)) {
                request = requestFactory.buildGetRequest(url, params, headers);
                if (request == null) return null;
                Logger.logDebug("SimpleHttpHelper REQUEST:" + request.toString() + "\n" +
                        "headers=" + headers);
            } else if ("POST".equals(method)) {
                Logger.logDebug("SimpleHttpHelper REQUEST: " + "POST " + url
                        + "\nheaders=" + headers + "\npostbody=" + postBody);
                request = requestFactory.buildPostRequest(url, headers, postBody);
            }
            if (request == null) {
                return null;
            }

            // The record is made before the request runs, so onError receives it even when
            // processing throws.
            cacheEntry = new HttpCacheEntity();
            cacheEntry.url = request.url().toString();
            cacheEntry.method = request.method();
            cacheEntry.headers = headers;
            cacheEntry.createTime = System.currentTimeMillis();

            HttpResponseProcessor responseTask =
                    new HttpResponseProcessor(requestFactory, request, headers, postBody);
            final HttpResponseProcessor finalProcessor = responseTask.handleResponse();
            int statusCode = finalProcessor.getResponseCode();
            ApiResponse response = finalProcessor.getResponse();
            // responseCode stays 0 if an exception occurs before this line.
            this.responseCode = statusCode;
            request.disconnect();
            return response;
        } catch (Exception exception) {
            exception.printStackTrace();
            error = exception;
        } catch (Error e) {
            // Errors are caught but not stored, so onError then receives a null exception.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(ApiResponse response) {
        deliverResult(response);
    }

    protected void deliverResult(ApiResponse response) {
        super.onPostExecute(response);
        if (callback != null) {
            if (response != null) {
                callback.onSuccess(response);
            } else {
                // cacheEntry is null when no request could be built, because it is created only
                // after a request exists.
                callback.onError(cacheEntry, responseCode, error);
            }
        }
    }
}
