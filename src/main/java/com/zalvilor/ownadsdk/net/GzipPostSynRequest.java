/*
 * Builds the same gzip-compressed JSON POST as GzipPostRequest but extends HttpNetClient directly,
 * so it overrides the plain request and respond hooks and does not inherit ansyPost or ansyGet.
 * request compresses the parameter string as UTF-8. respond collects the reply lines into one
 * string through dealResponseResult.
 */
package com.zalvilor.ownadsdk.net;

import com.zalvilor.ownadsdk.net.core.HttpNetClient;
import com.zalvilor.ownadsdk.utils.L;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.zip.GZIPOutputStream;

public class GzipPostSynRequest extends HttpNetClient {

    public GzipPostSynRequest(String url) {
        super(url);
        setHttpHead("Connection", "close");
        setHttpHead("Content-Type", "application/json");
        setHttpHead("Content-Encoding", "gzip");
        setHttpHead("appkey", "YOUR_APP_KEY");
    }

    @Override
    protected void request(OutputStream outputStream) throws IOException {
        // The writer must be closed, not just flushed: closing the GZIPOutputStream writes the
        // gzip trailer and also closes the connection's output stream.
        BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new GZIPOutputStream(outputStream), "UTF-8"));
        out.write(mPostParam.getParamString());
        out.close();
    }

    @Override
    protected ResponseBody respond(int repCode, String contentEncoding, InputStream inputStream) throws IOException {
        String result = dealResponseResult(new BufferedReader(new InputStreamReader(inputStream)));
        // Null from a failed read becomes an empty body, while the status code from the connection
        // is kept.
        return ResponseBody.creatResponseBody(repCode, result == null ? "" : result);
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
            // On a read error the reader is closed and null is returned, so lines read before the
            // error are discarded.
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
