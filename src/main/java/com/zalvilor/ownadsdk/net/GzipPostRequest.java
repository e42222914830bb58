/*
 * Sends the parameter string as a gzip-compressed UTF-8 JSON POST body and turns the reply into a
 * string response. The constructor fixes the headers. ansyRequest writes the compressed body, and
 * ansyRespond reads the whole reply through dealResponseResult, which joins its lines. These hooks
 * are reached through the request and respond overrides in HttpANSYNetClient, so ansyPost and
 * ansyGet can drive this class on a background thread.
 */
package com.zalvilor.ownadsdk.net;

import com.zalvilor.ownadsdk.net.core.HttpANSYNetClient;
import com.zalvilor.ownadsdk.utils.L;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.zip.GZIPOutputStream;

public class GzipPostRequest extends HttpANSYNetClient {

    public GzipPostRequest(String url) {
        super(url);
        setHttpHead("Connection", "close");
        setHttpHead("Content-Type", "application/json");
        setHttpHead("Content-Encoding", "gzip");
        setHttpHead("appkey", "YOUR_APP_KEY");
    }

    @Override
    protected void ansyRequest(OutputStream outputStream) throws IOException {
        // Closing the writer closes the GZIPOutputStream, which writes the gzip trailer; without
        // the close the body would end as a truncated gzip stream.
        BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new GZIPOutputStream(outputStream), "UTF-8"));
        out.write(mPostParam.getParamString());
        out.close();
        L.i(mPostParam.getParamString());
    }

    @Override
    protected ResponseBody ansyRespond(int repCode, String contentEncoding, InputStream inputStream) throws IOException {
        String result = dealResponseResult(new BufferedReader(new InputStreamReader(inputStream)));
        // A failed read yields null, which is replaced by "" so the response body is never null.
        return ResponseBody.creatResponseBody(repCode, result == null ? "" : result);
    }


    protected static String dealResponseResult(BufferedReader reader) {
        String result;
        StringBuffer sbf = new StringBuffer();
        try {
            String line;
            // readLine strips line breaks, so a reply of "a\nb" becomes "ab".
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
