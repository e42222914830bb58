/*
 * Treats the parameter buffer as a raw body. setParams ignores the field name and appends only the
 * value, so setting "a" then "b" gives "ab".
 */
package com.zalvilor.ownadsdk.net;

import android.support.annotation.NonNull;

import com.zalvilor.ownadsdk.net.core.BasicHttpParam;

public class RepoParam extends BasicHttpParam {
    @Override
    public RepoParam setParams(@NonNull String filedName, @NonNull String value) {
        params.append(value);
        return this;
    }


    @Override
    public String getParamString() {
        return params.toString();
    }

}
