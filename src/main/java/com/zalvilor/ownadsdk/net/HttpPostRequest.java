/*
 * Posts the parameter string as a plain, uncompressed body and returns the reply as a string.
 * ansyRequest writes the body, and ansyRespond reads it through dealResponseResult, which
 * concatenates lines and returns null on an I/O error. Unlike the gzip requests, a failed read is
 * reported with an error code instead of an empty body.
 */
package com.zalvilor.ownadsdk.net;

import com.zalvilor.ownadsdk.net.core.HttpANSYNetClient;
import com.zalvilor.ownadsdk.utils.L;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;

public final class HttpPostRequest extends HttpANSYNetClient {

    public HttpPostRequest(String url) {
        super(url);
    }

    @Override
    protected void ansyRequest(OutputStream outputStream) throws IOException {
        @SuppressWarnings("resource")
        PrintWriter pw = new PrintWriter(outputStream);
        pw.write(mPostParam.getParamString());
        pw.flush();
        // Closing the PrintWriter also closes the connection's output stream. The PrintWriter
        // encodes text with the platform default charset.
        pw.close();
    }

    @Override
    protected ResponseBody ansyRespond(int repCode, String contentEncoding, InputStream inputStream) throws IOException {
        String result = dealResponseResult(new BufferedReader(new InputStreamReader(inputStream)));
        if (result == null) {
            // A null read result replaces the HTTP status with NET_RESPOND_ERROR (9), so callers
            // that test for 200 treat it as a failure.
            return ResponseBody.creatResponseBody(NetError.NET_RESPOND_ERROR, " 读取结果出现IO异常");
        }
        return ResponseBody.creatResponseBody(repCode, result);
    }


    protected static String dealResponseResult(BufferedReader reader) {
        String result;
        StringBuffer sbf = new StringBuffer();
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                sbf.append(line);
            }
            result = sbf.toString();
        } catch (IOException e) {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            L.e(e);
            return null;
        }
        return result;
    }
}
