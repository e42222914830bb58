/*
 * Runs one blocking HTTP exchange over HttpURLConnection. post stores its parameters in mPostParam
 * and sends a POST; get appends the parameter string to the url as a query. execute opens the
 * connection, applies the timeouts and headers, has the subclass write the POST body through
 * request, then hands the reply to respond. It maps each kind of failure to a NetError code, with
 * the exception text as the body. Headers set with setHttpHead stay on the instance for every
 * later call.
 */
package com.zalvilor.ownadsdk.net.core;

import com.zalvilor.ownadsdk.net.NetError;
import com.zalvilor.ownadsdk.net.ResponseBody;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Blocking HTTP exchange over HttpURLConnection. Subclasses write the body and read the reply;
 * transport failures come back as a ResponseBody with a NetError code, never as null.
 */
public abstract class HttpNetClient {
    /**
     * Used for both the connect and read timeouts whenever no positive timeout is passed.
     */
    private static final int DEFAULT_TIMEOUT = 15000;

    protected String url;
    protected BasicHttpParam mPostParam;
    /**
     * LinkedHashMap sends headers in the order they were set; setting the same name again replaces
     * its value.
     */
    private final Map<String, String> heads = new LinkedHashMap<>();

    public HttpNetClient(String url) {
        this.url = url;
    }

    public void setHttpHead(String name, String value) {
        heads.put(name, value);
    }

    public ResponseBody post(BasicHttpParam param) {
        return post(param, -1);
    }

    /**
     * @param timeout milliseconds; -1 for the default
     */
    public ResponseBody post(BasicHttpParam param, int timeout) {
        // Set before execute so that request, which execute calls while writing the body, can use
        // these parameters.
        mPostParam = param;
        return execute("POST", url, timeout);
    }

    public ResponseBody get(BasicHttpParam param, int timeout) {
        String query = param == null ? "" : param.getParamString();
        // An empty parameter string leaves the url without "?". GET does not touch mPostParam, so
        // it keeps the value from any earlier post.
        return execute("GET", query.isEmpty() ? url : url + "?" + query, timeout);
    }

    private ResponseBody execute(String method, String address, int timeout) {
        HttpURLConnection conn;
        try {
            conn = (HttpURLConnection) new URL(address).openConnection();
        } catch (MalformedURLException | IllegalArgumentException e) {
            return ResponseBody.creatResponseBody(NetError.NET_ILLEGAL_ERROR, String.valueOf(e));
        } catch (IOException e) {
            return ResponseBody.creatResponseBody(NetError.NET_CONNECTION_ERROR, String.valueOf(e));
        }
        try {
            // Zero or negative values, including the -1 passed by post(param), fall back to the
            // default: 0 gives 15000 ms.
            int time = timeout > 0 ? timeout : DEFAULT_TIMEOUT;
            conn.setConnectTimeout(time);
            conn.setReadTimeout(time);
            conn.setRequestMethod(method);
            for (Map.Entry<String, String> head : heads.entrySet()) {
                conn.setRequestProperty(head.getKey(), head.getValue());
            }
            // Only POST opens the output stream and calls request; GET sends no body.
            if ("POST".equals(method)) {
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                request(out);
                out.close();
            }
            // Reading the code sends the request and blocks until the status line arrives.
            int code = conn.getResponseCode();
            // For a status of 400 or higher, getInputStream would throw, so the body is read from
            // the error stream.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            // getErrorStream gives null when there is no body. The status then comes back with an
            // empty String body.
            if (in == null) {
                return ResponseBody.creatResponseBody(code, "");
            }
            try {
                return respond(code, conn.getContentEncoding(), in);
            } catch (IOException e) {
                return ResponseBody.creatResponseBody(NetError.NET_RESPOND_ERROR, String.valueOf(e));
            } finally {
                in.close();
            }
        } catch (SocketTimeoutException e) {
            return ResponseBody.creatResponseBody(NetError.NETWORK_TIMEOUT, String.valueOf(e));
        } catch (IOException e) {
            return ResponseBody.creatResponseBody(NetError.NET_CONNECTION_ERROR, String.valueOf(e));
        } catch (Exception e) {
            return ResponseBody.creatResponseBody(NetError.NET_REUEST_ERROR, String.valueOf(e));
        } finally {
            // Runs on every path once a connection object exists, including the returns inside the
            // try.
            conn.disconnect();
        }
    }

    /**
     * Writes the POST body into the connection's stream; execute closes the stream afterwards. It
     * is never called for GET.
     */
    protected abstract void request(OutputStream outputStream) throws IOException;

    /**
     * Builds the reply from the status, the Content-Encoding header (null if absent) and the body
     * stream. execute closes the stream once this returns.
     */
    protected abstract ResponseBody respond(int repCode, String contentEncoding, InputStream inputStream) throws IOException;
}
