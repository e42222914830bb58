/*
 * Builds a form-style parameter string by joining name=value pairs with "&".
 */
package com.zalvilor.ownadsdk.net;

import android.support.annotation.NonNull;

import com.zalvilor.ownadsdk.net.core.BasicHttpParam;

public final class HttpRequestParam extends BasicHttpParam {

    @Override
    public HttpRequestParam setParams(@NonNull String filedName, @NonNull String value) {
        // The separator goes only between pairs: setParams("a","1").setParams("b","2") gives
        // "a=1&b=2". Names and values are appended exactly as passed.
        if (params.length() > 0) {
            params.append("&");
        }
        params.append(filedName);
        params.append("=");
        params.append(value);
        return this;
    }

    @Override
    public String getParamString() {
        return params.toString();
    }
}
