/*
 * request wraps HttpConnection.execute and turns non-2xx replies and exceptions into null,
 * recording an HttpError that getLastError returns until the next request. lastError is one field
 * on the shared instance, so with concurrent requests it holds whichever finished last. download
 * runs on a new thread and calls its listener from that thread.
 */
package com.jalvavo.newcleaner.virusengine.net;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Plain HTTP for the engine's cloud queries and the theme store: requests that answer the
 * response or null (then getLastError tells why), and file downloads.
 */
public class HttpClient {
    private static HttpClient instance;

    private volatile HttpError lastError;

    /**
     * The context is not kept; one instance, created on the first call under the class lock,
     * serves the whole process.
     */
    public static synchronized HttpClient getInstance(Context context) {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    /** The response for a 2xx status, or null on any other status or failure. */
    public HttpConnection.Response request(String url, byte[] body, Map<String, String> headers, HttpMethod method) {
        try {
            HttpConnection.Response response = HttpConnection.execute(url, body, headers, method.name());
            // Integer division groups the statuses: 204 / 100 is 2, so every status from 200 to
            // 299 succeeds, while 304 / 100 is 3 and fails.
            if (response.code / 100 == 2) {
                lastError = null;
                return response;
            }
            // Keeps the status and the error body text, for example 500 with the server's message.
            lastError = new HttpError(response.code, response.string());
        } catch (Exception e) {
            // -1 marks a failure with no status, such as a timeout or an unreachable host; the
            // message may be null.
            lastError = new HttpError(-1, e.getMessage());
        }
        return null;
    }

    public HttpError getLastError() {
        return lastError;
    }

    /** Downloads url into file on a worker thread, reporting progress in percent from there. */
    public void download(final String url, final File file, final DownloadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    // A failing status ends the download before the file is opened, so nothing is
                    // written.
                    if (connection.getResponseCode() / 100 != 2) {
                        listener.onError("HTTP " + connection.getResponseCode());
                        return;
                    }
                    // getContentLength is -1 when the length is unknown; progress is then never
                    // reported, only success or error.
                    long total = connection.getContentLength();
                    if (file.getParentFile() != null) {
                        // The result of mkdirs is ignored, so a folder that cannot be created
                        // shows up only when the file fails to open.
                        file.getParentFile().mkdirs();
                    }
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        if (total > 0) {
                            // The multiplication is done in long so large files do not overflow;
                            // for example, 4096 of 16384 bytes gives 25.
                            listener.onProgress((int) (done * 100 / total));
                        }
                    }
                    out.close();
                    in.close();
                    listener.onSuccess();
                } catch (Exception e) {
                    listener.onError(e.getMessage());
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    public enum HttpMethod {
        GET, POST
    }

    public static class HttpError {
        public final int code;
        public final String message;

        public HttpError(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }

    public interface DownloadListener {
        void onError(String message);

        void onProgress(int progress);

        void onSuccess();
    }
}
