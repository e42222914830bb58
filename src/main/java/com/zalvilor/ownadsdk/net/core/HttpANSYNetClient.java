/*
 * Adds callback-based helpers on top of HttpNetClient. ansyPost and ansyGet each start a new
 * thread that runs the parent's post or get, then route the result. A null response or any code
 * other than 200 goes to failed, and every other result goes to success. Subclasses implement
 * ansyRequest and ansyRespond, which the request and respond overrides forward to.
 */
package com.zalvilor.ownadsdk.net.core;

import com.zalvilor.ownadsdk.net.ResponseBody;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class HttpANSYNetClient extends HttpNetClient {

    public HttpANSYNetClient(String url) {
        super(url);
    }

    /**
     * 异步Post请求
     *
     * @param netCallBack 回调接口
     */
    public void ansyPost(final BasicHttpParam httpParams, final NetCallBack netCallBack) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // HttpANSYNetClient.super.post calls HttpNetClient's post directly and skips any
                // override of post in a subclass. ansyGet instead uses this.get, which does
                // dispatch to overrides.
                ResponseBody response = HttpANSYNetClient.super.post(httpParams, -1);
                if (response == null || response.getCode() != 200) {
                    // netCallBack is not null-checked here, so a callback must be passed. failed
                    // may receive null when no response came back.
                    netCallBack.failed(response);
                } else {
                    netCallBack.success(response);
                }
            }
        };
        // Each call starts its own new thread, and the method returns before the request finishes.
        new Thread(runnable).start();
    }

    /**
     * 异步Get请求
     *
     * @param netCallBack 回调接口
     */
    public void ansyGet(final BasicHttpParam httpParam, final NetCallBack netCallBack) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ResponseBody response = HttpANSYNetClient.this.get(httpParam, -1);
                if (response == null || response.getCode() != 200) {
                    if (netCallBack != null)
                        netCallBack.failed(response);
                } else {
                    if (netCallBack != null)
                        netCallBack.success(response);
                }
            }
        };
        new Thread(runnable).start();
    }

    //================= implement

    @Override
    protected void request(OutputStream outputStream) throws IOException {
        ansyRequest(outputStream);
    }

    @Override
    protected ResponseBody respond(int repCode, String contentEncoding, InputStream inputStream) throws IOException {
        return ansyRespond(repCode, contentEncoding, inputStream);
    }

    protected abstract void ansyRequest(OutputStream outputStream) throws IOException;

    protected abstract ResponseBody ansyRespond(int repCode, String contentEncoding, InputStream inputStream) throws IOException;
}
