// Stand-in for the own ad SDK's ad server (POST /getAd) and log server (POST /api/log), run on
// this machine (the loopback interface, a free port). The app reaches it through the settings
// ownadsdk.ad_server and ownadsdk.log_server (see UrlPath). /getAd answers "no ad" (81001)
// unless a test's own call to setFill makes it deliver one ad; /api/log keeps the event names.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

/**
 * One daemon thread accepts clients one at a time. serve parses the request line, Content-Length
 * and a gzip Content-Encoding, reads that many body bytes and answers with Connection: close. A
 * /getAd body is read as the JSON after its first '=', so its spaceCode is echoed into the ad's
 * des. A /api/log body is a JSON object whose data array holds entries with an eventname. Each
 * filled ad takes the next id counting from 1, which is used for all its id fields and its
 * /landing/ URL. A request that fails to parse gets no reply.
 */
public class OwnAdServer {
    private final ServerSocket socket;
    private final List<String> events = new ArrayList<>();
    private volatile String fillTitle;
    private volatile boolean cacheReply;
    private int nextAdId = 1;

    public OwnAdServer() throws IOException {
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!socket.isClosed()) {
                    try (Socket client = socket.accept()) {
                        serve(client);
                    } catch (Exception e) {
                        // a broken exchange ends only that exchange
                    }
                }
            }
        }, "OwnAdServer");
        thread.setDaemon(true);
        thread.start();
    }

    public String baseUrl() {
        return "http://localhost:" + socket.getLocalPort();
    }

    /** Later ad requests get one ad with this title; null means "no ad". */
    public void setFill(String title, boolean cache) {
        fillTitle = title;
        cacheReply = cache;
    }

    /** Names of the events received by the log endpoint, in order. */
    public synchronized List<String> events() {
        return new ArrayList<>(events);
    }

    public void stop() throws IOException {
        socket.close();
    }

    private void serve(Socket client) throws Exception {
        InputStream in = new BufferedInputStream(client.getInputStream());
        String requestLine = readLine(in);
        int length = 0;
        boolean gzip = false;
        for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
            String lower = line.toLowerCase(Locale.US);
            if (lower.startsWith("content-length:")) length = Integer.parseInt(line.substring(15).trim());
            if (lower.startsWith("content-encoding:") && lower.contains("gzip")) gzip = true;
        }
        byte[] body = new byte[length];
        for (int read = 0; read < length; ) {
            int n = in.read(body, read, length - read);
            if (n < 0) break;
            read += n;
        }
        String text = new String(gzip ? gunzip(body) : body, "UTF-8");
        String path = requestLine.split(" ")[1];
        int status = 200;
        String reply;
        if (path.equals("/getAd")) {
            reply = adReply(new JSONObject(text.substring(text.indexOf('=') + 1)));
        } else if (path.equals("/api/log")) {
            JSONArray data = new JSONObject(text).getJSONArray("data");
            synchronized (this) {
                for (int i = 0; i < data.length(); i++) events.add(data.getJSONObject(i).getString("eventname"));
            }
            reply = "{}";
        } else {
            status = 404;
            reply = "";
        }
        byte[] out = reply.getBytes("UTF-8");
        OutputStream os = client.getOutputStream();
        os.write(("HTTP/1.1 " + status + " X\r\nContent-Type: application/json\r\nContent-Length: " + out.length
                + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
        os.write(out);
        os.flush();
    }

    private String adReply(JSONObject request) throws Exception {
        String title = fillTitle;
        JSONObject reply = new JSONObject();
        JSONArray ads = new JSONArray();
        if (title == null) {
            reply.put("resultCode", 81001).put("resultMsg", "no ad").put("cache", 0);
        } else {
            int id;
            synchronized (this) {
                id = nextAdId++;
            }
            ads.put(new JSONObject().put("adId", id).put("adgroupId", id).put("adsetId", id).put("uid", id)
                    .put("appShowType", 10001).put("bid", 0).put("bidType", "CPC").put("buttonTxt", "Open")
                    .put("des", "for space " + request.optString("spaceCode")).put("image", "").put("logo", "")
                    .put("landingPage", 0).put("packageName", "").put("title", title)
                    .put("url", baseUrl() + "/landing/" + id).put("tk", ""));
            reply.put("resultCode", 81000).put("resultMsg", "ok").put("cache", cacheReply ? 1 : 0);
        }
        return reply.put("responseData", ads).toString();
    }

    private static byte[] gunzip(byte[] data) throws IOException {
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c; (c = in.read()) >= 0 && c != '\n'; ) {
            if (c != '\r') line.append((char) c);
        }
        return line.toString();
    }
}
