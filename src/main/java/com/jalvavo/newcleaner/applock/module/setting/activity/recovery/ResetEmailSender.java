/*
 * Posts the recovery email and package name as JSON to the reset endpoint on a new thread and
 * reports the result on the main thread. The HTTP client call blocks, and its last error is read
 * right after, on the same thread, before the result is posted.
 */
package com.jalvavo.newcleaner.applock.module.setting.activity.recovery;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalvavo.newcleaner.applock.config.ServerSettings;
import com.jalvavo.newcleaner.applock.module.pendant.RequestCallback;
import com.jalvavo.newcleaner.applock.module.pendant.RequestError;
import com.jalvavo.newcleaner.virusengine.net.HttpClient;
import com.jalvavo.newcleaner.virusengine.net.HttpConnection;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the server to mail a password reset to the recovery email: POST {"Email", "PackageName"}
 * as JSON. The answer comes back on the main thread.
 */
public class ResetEmailSender {

    private static final String RESET_URL = "https://sec.applock.example/applock/api/20161126/reset/email";

    public void request(final Context context, final String email, final RequestCallback<String> callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Resolved once, on the calling thread, through ServerSettings.
        final String url = ServerSettings.resolve(context, RESET_URL);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body;
                try {
                    // On a JSONException an empty object is sent, so the request still goes out.
                    body = new JSONObject().put("Email", email).put("PackageName", context.getPackageName()).toString();
                } catch (JSONException e) {
                    body = "{}";
                }
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                HttpClient client = HttpClient.getInstance(context);
                final HttpConnection.Response response = client.request(url, body.getBytes(), headers, HttpClient.HttpMethod.POST);
                final HttpClient.HttpError error = client.getLastError();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A non-null response counts as success whatever its body. A null one
                        // becomes an error, with code -1 and a null message when the client
                        // recorded none. The callback is called without a null check.
                        if (response != null) {
                            callback.onSuccess(response.string());
                        } else {
                            callback.onError(new RequestError(error == null ? -1 : error.code, error == null ? null : error.message));
                        }
                    }
                });
            }
        }).start();
    }
}
