/*
 * Implements the string callback with empty handlers, so any success or failure handed to it is
 * dropped.
 */
package com.zalvilor.ownadsdk.net;

import com.zalvilor.ownadsdk.net.core.NetCallBack;

public class DefaultCallBack implements NetCallBack<String> {
    @Override
    public void success(ResponseBody<String> o) {

    }

    @Override
    public void failed(ResponseBody responseBody) {

    }
}
