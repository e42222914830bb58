// Stand-in for the residual cloud query protocol the junk engine speaks: the answer to a package
// query (which storage paths a package leaves behind) and its JSON form, which
// stubs.residual.ResidualCloudServer writes and the app reads.
package common.proto;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class CloudQuery {
    /** PkgQueryResult.status of an answer that lists paths. */
    public static final int STATUS_FOUND = 3;
    public static final int STATUS_UNKNOWN = 1;

    public static class PkgQueryData {
        public String packageName;
        public PkgQueryResult result;
    }

    public static class PkgQueryResult {
        public int status;
        public List<PathQueryResult> pathResults = new ArrayList<>();
    }

    public static class PathQueryResult {
        /** Relative to the storage root. */
        public String path;
        public boolean matched;
        public PathInfo info;
    }

    public static class PathInfo {
        public PathDetail detail;
    }

    public static class PathDetail {
        /** 1 cache, 2 data. */
        public int cleanType;
        public int categoryId;
        /** Ids of the other packages that use the path. */
        public List<Long> relatedIds = new ArrayList<>();
        /** Packages matching one of these still use the path. */
        public List<String> packageRegexes = new ArrayList<>();
        public NameInfo nameInfo;
    }

    public static class NameInfo {
        public String name;
    }

    public static String toJson(PkgQueryData data) throws JSONException {
        JSONArray paths = new JSONArray();
        for (PathQueryResult r : data.result.pathResults) {
            PathDetail d = r.info.detail;
            JSONObject detail = new JSONObject()
                    .put("cleanType", d.cleanType)
                    .put("categoryId", d.categoryId)
                    .put("relatedIds", new JSONArray(d.relatedIds))
                    .put("packageRegexes", new JSONArray(d.packageRegexes))
                    .put("name", d.nameInfo == null ? null : d.nameInfo.name);
            paths.put(new JSONObject().put("path", r.path).put("matched", r.matched).put("detail", detail));
        }
        return new JSONObject().put("package", data.packageName).put("status", data.result.status)
                .put("paths", paths).toString();
    }

    public static PkgQueryData parsePkgQuery(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        PkgQueryData data = new PkgQueryData();
        data.packageName = o.optString("package");
        data.result = new PkgQueryResult();
        data.result.status = o.getInt("status");
        JSONArray paths = o.optJSONArray("paths");
        for (int i = 0; paths != null && i < paths.length(); i++) {
            JSONObject p = paths.getJSONObject(i);
            JSONObject d = p.getJSONObject("detail");
            PathQueryResult r = new PathQueryResult();
            r.path = p.getString("path");
            r.matched = p.getBoolean("matched");
            r.info = new PathInfo();
            r.info.detail = new PathDetail();
            r.info.detail.cleanType = d.getInt("cleanType");
            r.info.detail.categoryId = d.optInt("categoryId");
            JSONArray ids = d.optJSONArray("relatedIds");
            for (int j = 0; ids != null && j < ids.length(); j++) {
                r.info.detail.relatedIds.add(ids.getLong(j));
            }
            JSONArray regexes = d.optJSONArray("packageRegexes");
            for (int j = 0; regexes != null && j < regexes.length(); j++) {
                r.info.detail.packageRegexes.add(regexes.getString(j));
            }
            if (!d.isNull("name")) {
                r.info.detail.nameInfo = new NameInfo();
                r.info.detail.nameInfo.name = d.getString("name");
            }
            data.result.pathResults.add(r);
        }
        return data;
    }
}
