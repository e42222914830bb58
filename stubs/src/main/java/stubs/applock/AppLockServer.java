// Stand-in for the app lock's servers (theme store, pendant icons, password reset email): a small
// local HTTP server that serves the theme list, theme zips and pendant files from a folder and
// records the reset-email requests it receives.
// Folder layout: themes.json (the theme list), themes/<id>.zip, pendant.json, any other file by path.
// Point the app at it with the "applock_server_base" setting (ServerSettings.setServerBase).
package stubs.applock;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * handle routes by substrings of the path, checked in this order: reset email, theme list,
 * pendant.json, theme zips by last path segment, and otherwise the path under the folder. A reset
 * request's JSON Email is kept in memory, appended to reset_emails.txt in the folder and answered
 * with Result 0. sendFile answers 404 for a missing file or a path whose canonical form lies
 * outside the folder. An empty body is sent with length -1, so no body follows. Bad JSON gets 400.
 */
public class AppLockServer {

    private final File folder;
    private final List<String> resetEmails = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;

    public AppLockServer(File folder) {
        this.folder = folder;
    }

    /** Starts on the loopback interface; port 0 picks a free one. Returns the base URL. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** The recovery emails of the reset requests received so far. */
    public List<String> getResetEmails() {
        return new ArrayList<>(resetEmails);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = read(exchange.getRequestBody());
        try {
            if (path.contains("/reset/email")) {
                String email = new JSONObject(new String(body, StandardCharsets.UTF_8)).getString("Email");
                resetEmails.add(email);
                try (OutputStream log = new FileOutputStream(new File(folder, "reset_emails.txt"), true)) {
                    log.write((email + "\n").getBytes(StandardCharsets.UTF_8));
                }
                send(exchange, 200, "{\"Result\":0}".getBytes(StandardCharsets.UTF_8));
            } else if (path.contains("/config/themes/")) {
                sendFile(exchange, new File(folder, "themes.json"));
            } else if (path.endsWith("/config/config/")) {
                sendFile(exchange, new File(folder, "pendant.json"));
            } else if (path.contains("/themes/") && path.endsWith(".zip")) {
                sendFile(exchange, new File(folder, "themes/" + path.substring(path.lastIndexOf('/') + 1)));
            } else {
                sendFile(exchange, new File(folder, path.replaceFirst("^/+", "")));
            }
        } catch (JSONException e) {
            send(exchange, 400, ("{\"Error\":\"" + e.getMessage() + "\"}").getBytes(StandardCharsets.UTF_8));
        }
    }

    private void sendFile(HttpExchange exchange, File file) throws IOException {
        if (!file.getCanonicalPath().startsWith(folder.getCanonicalPath()) || !file.isFile()) {
            send(exchange, 404, new byte[0]);
            return;
        }
        send(exchange, 200, Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, int code, byte[] data) throws IOException {
        exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
