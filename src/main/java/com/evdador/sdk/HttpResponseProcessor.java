/*
 * Drives one exchange. handleResponse writes the body for a POST, reads the status and the whole
 * reply, and stores both as an ApiResponse that getResponse then returns. Before handleResponse
 * runs, the getters give 0 and null, so callers must invoke it first, as retry and the request
 * task do by chaining.
 */
package com.evdador.sdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * Sends a built request's body, then reads the status and the reply.
 */
class HttpResponseProcessor {
    private final HttpRequest request;
    private final String postBody;
    private int responseCode;
    private ApiResponse response;

    HttpResponseProcessor(SimpleHttpHelper factory, HttpRequest request, Map<String, String> headers, String postBody) {
        this.request = request;
        this.postBody = postBody;
    }

    HttpResponseProcessor handleResponse() throws IOException {
        if (postBody != null && "POST".equals(request.method())) {
            OutputStream out = request.connection.getOutputStream();
            out.write(postBody.getBytes("UTF-8"));
            out.close();
        }
        responseCode = request.connection.getResponseCode();
        // From 400 up the body comes from the error stream, which may be null and then gives an
        // empty body; getInputStream would throw for those codes.
        InputStream in = responseCode >= 400 ? request.connection.getErrorStream() : request.connection.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) body.write(buffer, 0, n);
            in.close();
        }
        response = new ApiResponse(responseCode, body.toString("UTF-8"));
        return this;
    }

    int getResponseCode() {
        return responseCode;
    }

    ApiResponse getResponse() {
        return response;
    }
}
