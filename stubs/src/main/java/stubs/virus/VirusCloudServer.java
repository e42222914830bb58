// Stand-in for the cloud virus-verdict service the antivirus engine asks (ScanController): a small
// local HTTP server that judges each app it is asked about by package name or apk md5 against a
// signature list file (stubs/virus/signatures.txt, or one given to it), and answers in the JSON
// ScanResultHandler parses. Point the app at it with the "virus_cloud_url" setting
// (PreferenceHelper); its default is http://localhost:8626/scan.
package stubs.virus;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Signature lines read kind,value,category,type,virus name,description key. They are keyed as
 * kind:value, so an app is looked up by package: first, then by md5: when Md5 is not null. Lines
 * with fewer than six comma fields are skipped, a later duplicate replaces an earlier one, and the
 * description key may contain commas. Unknown apps get category 0 and type -10000. Result is "0"
 * unless category is 1, and then it is "2" for type 3 and "1" otherwise. Every verdict carries a
 * CacheTime of 86400 seconds and the list's updateTime. Bad JSON gets 400 with {}.
 */
public class VirusCloudServer {
    /** How long, in seconds, the app may keep a verdict. */
    private static final long CACHE_TIME = 24 * 3600;

    private final Map<String, String[]> signatures = new HashMap<>();
    private final long updateTime;
    private HttpServer server;

    /** A server over the signature list read from in; updateTime (seconds) is the list's date. */
    public VirusCloudServer(InputStream in, long updateTime) throws IOException {
        this.updateTime = updateTime;
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        for (String line; (line = reader.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] fields = line.split(",", 6);
            if (fields.length == 6) {
                signatures.put(fields[0] + ":" + fields[1], fields);
            }
        }
        reader.close();
    }

    /** A server over the bundled signature list, dated now. */
    public static VirusCloudServer withBundledSignatures() throws IOException {
        return new VirusCloudServer(VirusCloudServer.class.getResourceAsStream("/stubs/virus/signatures.txt"),
                System.currentTimeMillis() / 1000);
    }

    /** A server over a signature list file, dated by the file's modification time. */
    public static VirusCloudServer withSignatureFile(File file) throws IOException {
        return new VirusCloudServer(new FileInputStream(file), file.lastModified() / 1000);
    }

    /** Starts on the loopback interface; port 0 picks a free one. Returns the URL to set. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/scan", this::handle);
        server.start();
        return "http://localhost:" + server.getAddress().getPort() + "/scan";
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] answer;
        int status = 200;
        try {
            answer = answer(new JSONObject(read(exchange.getRequestBody()))).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            status = 400;
            answer = "{}".getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    /** {"Apps":[{Key, PackageName, Md5}]} gives {"Results":[{Key, Result, VirusName, DescriptionKey, CloudCache}]}. */
    JSONObject answer(JSONObject request) throws JSONException {
        JSONArray apps = request.getJSONArray("Apps");
        JSONArray results = new JSONArray();
        for (int i = 0; i < apps.length(); i++) {
            JSONObject app = apps.getJSONObject(i);
            String[] signature = signatures.get("package:" + app.optString("PackageName"));
            if (signature == null && !app.isNull("Md5")) {
                signature = signatures.get("md5:" + app.optString("Md5"));
            }
            int category = signature == null ? 0 : Integer.parseInt(signature[2]);
            int type = signature == null ? -10000 : Integer.parseInt(signature[3]);
            String virusName = signature == null ? "" : signature[4];
            String descKey = signature == null ? "" : signature[5];

            JSONObject verdict = new JSONObject()
                    .put("Category", category).put("VirusName", virusName).put("Type", type).put("VirusDesc", descKey);
            JSONObject mcafee = new JSONObject()
                    .put("Version", new JSONObject()).put("UpdateDateTime", updateTime).put("Result", verdict);
            results.put(new JSONObject()
                    .put("Key", app.getString("Key"))
                    .put("Result", category != 1 ? "0" : type == 3 ? "2" : "1")
                    .put("VirusName", virusName)
                    .put("DescriptionKey", descKey)
                    .put("CloudCache", new JSONObject().put("CacheTime", CACHE_TIME).put("McAfee", mcafee)));
        }
        return new JSONObject().put("Results", results);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Runs the server: [port (default 8626)] [signature list file]. */
    public static void main(String[] args) throws IOException {
        VirusCloudServer server = args.length > 1 ? withSignatureFile(new File(args[1])) : withBundledSignatures();
        System.out.println(server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8626));
    }
}
