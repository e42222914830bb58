/*
 * An immutable pair of a status code and a typed body. Instances come only from creatResponseBody,
 * because the constructor is private.
 */
package com.zalvilor.ownadsdk.net;

/**
 * A reply: the HTTP status (or a NetError code) and the body.
 */
public class ResponseBody<T> {
    private final int code;
    private final T responBody;

    private ResponseBody(int code, T responBody) {
        this.code = code;
        this.responBody = responBody;
    }

    /**
     * T is inferred from the body argument, so HttpNetClient can return String error bodies
     * through its raw ResponseBody type.
     */
    public static <T> ResponseBody<T> creatResponseBody(int code, T body) {
        return new ResponseBody<>(code, body);
    }

    public int getCode() {
        return code;
    }

    public T getResponBody() {
        return responBody;
    }
}
