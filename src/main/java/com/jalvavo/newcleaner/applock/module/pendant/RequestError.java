/*
 * Holds a failed request's code and message; ResetEmailSender uses -1 and a null message when no
 * error was recorded.
 */
package com.jalvavo.newcleaner.applock.module.pendant;

/**
 * Why a request failed: the HTTP status (or -1) and a message.
 */
public class RequestError {

    private final int code;
    private final String message;

    public RequestError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() { return code; }

    public String getMessage() { return message; }
}
