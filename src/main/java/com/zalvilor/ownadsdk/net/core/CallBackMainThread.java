/*
 * Adapts NetCallBack so that results are handed to ThreadHelper.runOnUiThread. success and failed
 * only wrap the response in a Runnable. Subclasses handle the response in successOfMainThread or
 * failedOfMainThread when that Runnable runs, not during the original call.
 */
package com.zalvilor.ownadsdk.net.core;

import com.zalvilor.ownadsdk.Thread.ThreadHelper;
import com.zalvilor.ownadsdk.net.ResponseBody;

public abstract class CallBackMainThread<S> implements NetCallBack<S> {
    @Override
    public void success(final ResponseBody<S> o) {
        // The response parameter is final so that the anonymous Runnable can capture it.
        ThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                successOfMainThread(o);
            }
        });
    }

    @Override
    public void failed(final ResponseBody<String> body) {
        ThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                failedOfMainThread(body);
            }
        });
    }


    public abstract void successOfMainThread(ResponseBody<S> body);

    public abstract void failedOfMainThread(ResponseBody<String> body);
}
