// Stand-in for the residual cloud service the junk engine's leftover scan asks (UninstallRemain):
// a small local HTTP server that answers, for a package, the storage paths it leaves behind, from a
// rule file with one "package<TAB>path<TAB>cleanType" line each (cleanType 1 cache, 2 data), in
// the JSON of common.proto.CloudQuery. Point the app at it with the "residual_cloud_url" setting
// (PreferenceHelper); its default is http://localhost:8627/query. Beside it, POST
// /packageResidual/query answers cleaner.residual.cloud.query.store.ResidualStore: for each MD5-hex
// package name sent (with a CRC32 checksum of the digest), the folders of that package's rules
// that no other package's rule names.
package stubs.residual;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import cleaner.util.codec.Hex;
import cleaner.util.digest.HashUtils;
import common.hash.convert.HashConverter;
import common.hash.digest.Digester;
import common.proto.CloudQuery;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Rule lines are trimmed and split on tabs. Lines starting with # or having fewer than three
 * fields are skipped, and a non-numeric cleanType makes the constructor throw. answer lists each
 * rule path of pkg along with the Digester-based ids of other packages that name the same path; no
 * match gives STATUS_UNKNOWN. /query needs a pkg parameter and answers 400 without one.
 * answerResidual skips entries whose checksum over the hex bytes fails, leaves out shared paths
 * and reports the last matching rule's cleanType, or 0 when none matches. main takes the rule file
 * first and the port second.
 */
public class ResidualCloudServer {
    private static class Rule {
        String pkg;
        String path;
        int cleanType;
    }

    private final List<Rule> rules = new ArrayList<>();
    private HttpServer server;

    public ResidualCloudServer(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        for (String line; (line = reader.readLine()) != null; ) {
            String[] parts = line.trim().split("\t");
            if (line.startsWith("#") || parts.length < 3) {
                continue;
            }
            Rule rule = new Rule();
            rule.pkg = parts[0];
            rule.path = parts[1];
            rule.cleanType = Integer.parseInt(parts[2]);
            rules.add(rule);
        }
    }

    /** The answer for pkg: each path of its rules, with the ids of the other packages using it. */
    public CloudQuery.PkgQueryData answer(String pkg) {
        CloudQuery.PkgQueryData data = new CloudQuery.PkgQueryData();
        data.packageName = pkg;
        data.result = new CloudQuery.PkgQueryResult();
        for (Rule rule : rules) {
            if (!rule.pkg.equals(pkg)) {
                continue;
            }
            CloudQuery.PathQueryResult r = new CloudQuery.PathQueryResult();
            r.path = rule.path;
            r.matched = true;
            r.info = new CloudQuery.PathInfo();
            r.info.detail = new CloudQuery.PathDetail();
            r.info.detail.cleanType = rule.cleanType;
            r.info.detail.nameInfo = new CloudQuery.NameInfo();
            r.info.detail.nameInfo.name = pkg;
            for (Rule other : rules) {
                if (other.path.equals(rule.path) && !other.pkg.equals(pkg)) {
                    r.info.detail.relatedIds.add(HashConverter.toLong(Digester.digest(other.pkg.trim().toLowerCase())));
                }
            }
            data.result.pathResults.add(r);
        }
        data.result.status = data.result.pathResults.isEmpty() ? CloudQuery.STATUS_UNKNOWN : CloudQuery.STATUS_FOUND;
        return data;
    }

    /** Serves GET /query?pkg=NAME on the loopback interface; returns the URL to set. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/query", this::handle);
        server.createContext("/packageResidual/query", this::handleResidual);
        server.start();
        return "http://localhost:" + server.getAddress().getPort() + "/query";
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String pkg = null;
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("pkg=")) {
                pkg = URLDecoder.decode(pair.substring(4), "UTF-8");
            }
        }
        byte[] body;
        int code = 200;
        try {
            body = pkg == null ? new byte[0] : CloudQuery.toJson(answer(pkg)).getBytes(StandardCharsets.UTF_8);
            if (pkg == null) {
                code = 400;
            }
        } catch (JSONException e) {
            body = new byte[0];
            code = 500;
        }
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The answer to a residual query: per hashed name whose checksum holds, its rules' folders. */
    public String answerResidual(String request) throws JSONException {
        JSONArray asked = new JSONArray(request);
        JSONArray answers = new JSONArray();
        for (int i = 0; i < asked.length(); i++) {
            JSONObject entry = asked.getJSONObject(i);
            String hex = entry.getString("hex");
            if (!checksumHolds(hex, entry.getLong("checksum"))) {
                continue;
            }
            JSONArray dirs = new JSONArray();
            int cleanType = 0;
            for (Rule rule : rules) {
                if (Hex.encode(HashUtils.digest(HashUtils.createDigest(), rule.pkg)).equals(hex) && !shared(rule)) {
                    dirs.put(rule.path);
                    cleanType = rule.cleanType;
                }
            }
            answers.put(new JSONObject().put("hex", hex).put("cleanType", cleanType).put("dirs", dirs));
        }
        return answers.toString();
    }

    /** True when another package's rule names the same path (this answer carries no related ids). */
    private boolean shared(Rule rule) {
        for (Rule other : rules) {
            if (other.path.equals(rule.path) && !other.pkg.equals(rule.pkg)) {
                return true;
            }
        }
        return false;
    }

    private static boolean checksumHolds(String hex, long checksum) {
        if (hex.length() % 2 != 0) {
            return false;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return HashUtils.checksum(bytes) == checksum;
    }

    private void handleResidual(HttpExchange exchange) throws IOException {
        byte[] body;
        int code = 200;
        try (InputStream in = exchange.getRequestBody()) {
            java.io.ByteArrayOutputStream request = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                request.write(buffer, 0, n);
            }
            body = answerResidual(request.toString("UTF-8")).getBytes(StandardCharsets.UTF_8);
        } catch (JSONException | NumberFormatException e) {
            body = new byte[0];
            code = 400;
        }
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        ResidualCloudServer server = new ResidualCloudServer(new FileInputStream(args[0]));
        System.out.println(server.start(args.length > 1 ? Integer.parseInt(args[1]) : 8627));
    }
}
