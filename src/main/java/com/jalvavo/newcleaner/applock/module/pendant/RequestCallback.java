/*
 * Delivers either a response or a RequestError for each request.
 */
package com.jalvavo.newcleaner.applock.module.pendant;

/**
 * Outcome of a request, on the main thread.
 */
public interface RequestCallback<T> {
    void onSuccess(T response);

    void onError(RequestError error);
}
