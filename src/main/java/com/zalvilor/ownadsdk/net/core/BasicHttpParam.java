/*
 * Base for request parameters: subclasses append to the shared params buffer in setParams and
 * return it as text from getParamString.
 */
package com.zalvilor.ownadsdk.net.core;

import android.support.annotation.NonNull;

public abstract class BasicHttpParam {

    /**
     * Nothing here clears it, so a reused instance keeps its earlier parameters.
     */
    protected StringBuffer params = new StringBuffer();

    /**
     * 设置请求参数
     *
     * @param key   key
     * @param value 值
     */
    public abstract BasicHttpParam setParams(@NonNull String key, @NonNull String value);

    public abstract String getParamString();

}
