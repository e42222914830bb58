/*
 * Wraps an HttpURLConnection opened for a URL, with the method set and 15-second connect and read
 * timeouts. Opening does not connect yet, so SimpleHttpHelper can still add headers before
 * HttpResponseProcessor sends the request.
 */
package com.evdador.sdk;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An opened HTTP connection with its method set.
 */
class HttpRequest {
    final HttpURLConnection connection;

    HttpRequest(URL url, String method) throws IOException {
        connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
    }

    URL url() {
        return connection.getURL();
    }

    String method() {
        return connection.getRequestMethod();
    }

    void disconnect() {
        connection.disconnect();
    }

    @Override
    public String toString() {
        return method() + " " + url();
    }
}
