// Stand-in for the weather service the smart lock screen reads (WeatherApi): a small local HTTP
// server answering city search by name or position, current conditions and daily forecasts of a
// location key, from the city data file stubs/weather/cities.json (or one given to it).
// Point the app at it with the "weather_server_url" setting (PreferenceHelper).
package stubs.weather;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class WeatherServer {

    private final JSONArray cities;
    private HttpServer server;

    public WeatherServer(JSONArray cities) {
        this.cities = cities;
    }

    /** A server over the bundled city data file. */
    public static WeatherServer withBundledData() throws IOException, JSONException {
        InputStream in = WeatherServer.class.getResourceAsStream("/stubs/weather/cities.json");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return new WeatherServer(new JSONArray(new String(out.toByteArray(), StandardCharsets.UTF_8)));
    }

    /** Starts on the loopback interface; port 0 picks a free one. Returns the base URL. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        Object body;
        try {
            body = answer(path, query);
        } catch (JSONException e) {
            body = null;
        }
        byte[] bytes = body == null ? "{}".getBytes(StandardCharsets.UTF_8) : body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** The JSON for one request, or null when nothing matches it. */
    Object answer(String path, Map<String, String> query) throws JSONException {
        if (path.equals("/locations/v1/cities/search")) {
            String name = query.get("q") == null ? "" : query.get("q").trim().toLowerCase(Locale.ROOT);
            JSONArray found = new JSONArray();
            for (int i = 0; i < cities.length() && !name.isEmpty(); i++) {
                JSONObject city = cities.getJSONObject(i);
                if (city.getString("LocalizedName").toLowerCase(Locale.ROOT).contains(name)) {
                    found.put(location(city));
                }
            }
            return found;
        }
        if (path.equals("/locations/v1/cities/geoposition/search")) {
            String[] position = query.get("q") == null ? new String[0] : query.get("q").split(",");
            if (position.length != 2) {
                return null;
            }
            double lat = Double.parseDouble(position[0].trim());
            double lon = Double.parseDouble(position[1].trim());
            JSONObject nearest = null;
            double best = Double.MAX_VALUE;
            // This stub always answers with the nearest city in the data file, however far away it
            // is, so any valid position maps to one of the listed cities. Only an empty file or a
            // query that is not two comma-separated parts gives 404.
            for (int i = 0; i < cities.length(); i++) {
                JSONObject city = cities.getJSONObject(i);
                double d = distance(lat, lon, city.getDouble("Latitude"), city.getDouble("Longitude"));
                if (d < best) {
                    best = d;
                    nearest = city;
                }
            }
            return nearest == null ? null : location(nearest);
        }
        if (path.startsWith("/currentconditions/v1/")) {
            JSONObject city = byKey(path.substring("/currentconditions/v1/".length()));
            if (city == null) {
                return null;
            }
            JSONObject current = city.getJSONObject("Current");
            double f = current.getDouble("TemperatureF");
            JSONObject temperature = new JSONObject()
                    .put("Imperial", value(f, "F"))
                    .put("Metric", value((f - 32) * 5 / 9, "C"));
            return new JSONArray().put(new JSONObject()
                    .put("WeatherIcon", current.getInt("WeatherIcon"))
                    .put("WeatherText", current.getString("WeatherText"))
                    .put("Temperature", temperature));
        }
        if (path.startsWith("/forecasts/v1/daily/5day/")) {
            JSONObject city = byKey(path.substring("/forecasts/v1/daily/5day/".length()));
            if (city == null) {
                return null;
            }
            JSONArray days = city.getJSONArray("Daily");
            JSONArray forecasts = new JSONArray();
            Calendar day = Calendar.getInstance();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'00:00:00", Locale.US);
            // One entry is returned for each element of the city's Daily array, dated from today's
            // local date onward, so the number of days follows the data file rather than the five
            // that the path names.
            for (int i = 0; i < days.length(); i++) {
                JSONObject d = days.getJSONObject(i);
                forecasts.put(new JSONObject()
                        .put("Date", format.format(day.getTime()))
                        .put("Temperature", new JSONObject()
                                .put("Minimum", value(d.getDouble("MinF"), "F"))
                                .put("Maximum", value(d.getDouble("MaxF"), "F")))
                        .put("Day", new JSONObject().put("Icon", d.getInt("Icon"))));
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
            return new JSONObject().put("DailyForecasts", forecasts);
        }
        return null;
    }

    private JSONObject byKey(String key) throws JSONException {
        for (int i = 0; i < cities.length(); i++) {
            if (cities.getJSONObject(i).getString("Key").equals(key)) {
                return cities.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject location(JSONObject city) throws JSONException {
        return new JSONObject()
                .put("Key", city.getString("Key"))
                .put("LocalizedName", city.getString("LocalizedName"))
                .put("Country", new JSONObject().put("LocalizedName", city.getString("Country")));
    }

    private static JSONObject value(double v, String unit) throws JSONException {
        return new JSONObject().put("Value", String.valueOf(Math.round(v * 10) / 10.0)).put("Unit", unit);
    }

    /** Great-circle distance in km. */
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) {
            return query;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException ignored) {
            }
        }
        return query;
    }

    /** Runs the server alone: java stubs.weather.WeatherServer [port] (default 8765). */
    public static void main(String[] args) throws Exception {
        String url = withBundledData().start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("weather server at " + url);
    }
}
