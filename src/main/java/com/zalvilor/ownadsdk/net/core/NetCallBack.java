/*
 * Callback for an asynchronous request: success carries a body of type T, and failed always
 * carries a String body.
 */
package com.zalvilor.ownadsdk.net.core;

import com.zalvilor.ownadsdk.net.ResponseBody;

public interface NetCallBack<T> {
    void success(ResponseBody<T> body);

    void failed(ResponseBody<String> body);
}
