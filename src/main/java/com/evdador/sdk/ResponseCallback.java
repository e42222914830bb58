/*
 * Result hook of an asynchronous request: either a reply, or a failure that carries its cacheable
 * request.
 */
package com.evdador.sdk;

interface ResponseCallback {
    void onSuccess(ApiResponse response);

    void onError(HttpCacheEntity cacheEntry, int responseCode, Exception error);
}
