// Stand-in for the residual cloud library's store: it keeps the answers for hashed package names
// (in memory, under the store's keys and the cloud's address) and asks the residual cloud (QueryOptions.url, a POST of
// the hashed names as JSON; stubs.residual.ResidualCloudServer answers it) for the ones it lacks.
package cleaner.residual.cloud.query.store;

import android.content.Context;

import cleaner.residual.model.ResidualDetails;
import cleaner.residual.model.ResidualItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ResidualStore {
    public static class QueryOptions {
        public String url;
        public int timeoutMs;
    }

    public interface Listener {
        void onDone(Collection<ResidualItem> items);
    }

    private static final Map<String, ResidualDetails> ANSWERS = new ConcurrentHashMap<>();
    private final String keys;
    private QueryOptions options = new QueryOptions();

    public ResidualStore(Context context, String[] keys) {
        this.keys = Arrays.toString(keys);
    }

    public void setQueryOptions(QueryOptions options) {
        this.options = options;
    }

    /** Keeps the answers the items hold. */
    public boolean save(Collection<ResidualItem> items, Listener listener) {
        for (ResidualItem item : items) {
            if (item.details != null && item.details.answered) {
                ANSWERS.put(key(item), item.details);
            }
        }
        if (listener != null) {
            listener.onDone(items);
        }
        return true;
    }

    /** Fills each item's details from the kept answers or the cloud; false when the cloud fails. */
    public boolean query(Collection<ResidualItem> items, Listener listener) {
        List<ResidualItem> asked = new ArrayList<>();
        JSONArray request = new JSONArray();
        try {
            for (ResidualItem item : items) {
                ResidualDetails kept = ANSWERS.get(key(item));
                if (kept != null) {
                    item.details = kept;
                } else {
                    asked.add(item);
                    request.put(new JSONObject().put("hex", item.hashEntry.hexValue)
                            .put("checksum", item.hashEntry.checksum).put("locale", item.locale));
                }
            }
            if (!asked.isEmpty()) {
                JSONArray answers = new JSONArray(post(request.toString()));
                for (int i = 0; i < answers.length(); i++) {
                    JSONObject answer = answers.getJSONObject(i);
                    for (ResidualItem item : asked) {
                        if (item.hashEntry.hexValue.equals(answer.getString("hex"))) {
                            item.details = new ResidualDetails();
                            item.details.answered = true;
                            item.details.cleanType = answer.optInt("cleanType");
                            JSONArray dirs = answer.getJSONArray("dirs");
                            for (int j = 0; j < dirs.length(); j++) {
                                item.details.dirs.add(dirs.getString(j));
                            }
                        }
                    }
                }
                save(asked, null);
            }
        } catch (Exception e) {
            return false;
        }
        if (listener != null) {
            listener.onDone(items);
        }
        return true;
    }

    private String key(ResidualItem item) {
        return keys + options.url + ":" + item.hashEntry.hexValue;
    }

    private String post(String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(options.url).openConnection();
        try {
            connection.setConnectTimeout(options.timeoutMs);
            connection.setReadTimeout(options.timeoutMs);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            if (connection.getResponseCode() != 200) {
                throw new IllegalStateException("residual cloud answered " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                answer.write(buffer, 0, n);
            }
            return answer.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
