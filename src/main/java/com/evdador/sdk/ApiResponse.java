/*
 * Immutable pair of HTTP status and body text; success means any 2xx code, so 204 passes while 304
 * and 404 do not.
 */
package com.evdador.sdk;

/**
 * A server reply: status code and body text.
 */
public class ApiResponse {
    public final int code;
    public final String body;

    public ApiResponse(int code, String body) {
        this.code = code;
        this.body = body;
    }

    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }

    @Override
    public String toString() {
        return "ApiResponse{code=" + code + ", body=" + body + "}";
    }
}
