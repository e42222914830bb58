/*
 * Fetches a URL's body as raw bytes. As an HttpANSYNetClient subclass it sends no request body and
 * buffers the whole reply into a byte-array response. getImage is a separate static path that
 * opens its own HttpURLConnection and returns the bytes, or null.
 */
package com.zalvilor.ownadsdk.net;

import com.zalvilor.ownadsdk.net.core.HttpANSYNetClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpImageRequest extends HttpANSYNetClient {


    public HttpImageRequest(String url) {
        super(url);
    }

    @Override
    protected void ansyRequest(OutputStream out) throws IOException {
    }

    @Override
    protected ResponseBody ansyRespond(int repCode, String contentEncoding, InputStream inputStream) throws IOException {
        String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] b = new byte[1024];
        int len = 0;
        // Copies in chunks of up to 1024 bytes until read returns -1; a 2500-byte image might
        // arrive as 1024, 1024 and 452 bytes.
        while ((len = inputStream.read(b)) != -1) {
            baos.write(b, 0, len);
            baos.flush();
        }
        baos.close();
        // The response holds the byte array rather than a string, so consumers get the raw image
        // data.
        return ResponseBody.creatResponseBody(repCode, baos.toByteArray());
    }

    public static byte[] getImage(String urlStr) {
        HttpURLConnection conn = null;
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            //设置连接的属性
            conn.setDoInput(true);
            // No request body is sent. Connect and read each time out after 5000 ms, and a timeout
            // lands in the catch, which leads to a null return.
            conn.setDoOutput(false);
            conn.setReadTimeout(5000);
            conn.setConnectTimeout(5000);

            // Only status 200 returns data; any other code falls through to return null.
            if (conn.getResponseCode() == 200) {
                is = conn.getInputStream();

                baos = new ByteArrayOutputStream();
                byte[] b = new byte[1024];
                int len = 0;
                while ((len = is.read(b)) != -1) {
                    baos.write(b, 0, len);
                    baos.flush();
                }
                return baos.toByteArray();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null && baos != null) {
                try {
                    is.close();
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
