/*
 * Serializable record of a failed request that HttpLogCache keeps. retry rebuilds it as a POST, or
 * as a GET for any other method value, with the saved headers and no body or params. It runs the
 * request synchronously on the calling thread and reports success only for a 2xx reply.
 */
package com.evdador.sdk;

import java.io.Serializable;
import java.util.Map;

/**
 * A request that failed, kept in the HTTP log cache to be sent again.
 */
public class HttpCacheEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public String url;
    public String method;
    public Map<String, String> headers;
    public long createTime;

    /**
     * Sends the request again; true once the server took it.
     */
    public boolean retry() {
        try {
            SimpleHttpHelper helper = new SimpleHttpHelper();
            HttpRequest request = "POST".equals(method)
                    ? helper.buildPostRequest(url, headers, null) : helper.buildGetRequest(url, null, headers);
            ApiResponse response = new HttpResponseProcessor(helper, request, headers, null).handleResponse().getResponse();
            request.disconnect();
            return response.isSuccessful();
        } catch (Exception e) {
            Logger.logError("retry " + url + ": " + e);
            return false;
        }
    }
}
