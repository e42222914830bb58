/*
 * execute opens one connection, applies the timeouts and headers, writes an optional JSON body,
 * then reads the whole reply into memory with readAll. The connection is disconnected afterwards
 * whether or not it succeeded.
 */
package com.jalvavo.newcleaner.virusengine.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * One HTTP exchange over HttpURLConnection.
 */
public class HttpConnection {
    /**
     * The 15000 ms limit applies both to connecting and to each read, so a server that sends
     * nothing fails after 15 s.
     */
    private static final int TIMEOUT = 15000;

    /** Sends the request and reads the whole answer; any status is returned, I/O errors are thrown. */
    public static Response execute(String url, byte[] body, Map<String, String> headers, String method) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod(method);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (body != null) {
                connection.setDoOutput(true);
                // This is set after the caller's headers, so it overrides any Content-Type passed
                // in.
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = connection.getResponseCode();
            // For statuses from 400 the body is read from the error stream, because getInputStream
            // throws for those.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            // getErrorStream can be null when there is no body, and that gives an empty array.
            return new Response(code, in == null ? new byte[0] : readAll(in));
        } finally {
            connection.disconnect();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    public static class Response {
        public final int code;
        public final byte[] body;

        public Response(int code, byte[] body) {
            this.code = code;
            this.body = body;
        }

        /** The body as UTF-8 text. */
        public String string() {
            // UTF-8 is used whatever charset the server declared.
            return new String(body, Charset.forName("UTF-8"));
        }
    }
}
