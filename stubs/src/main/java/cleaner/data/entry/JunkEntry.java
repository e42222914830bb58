// Stand-in for the cleaner library's junk database entry: one package's state in a residual
// (leftover) lookup and the route details the local residual database gives it.
package cleaner.data.entry;

import java.util.ArrayList;
import java.util.List;

public class JunkEntry {
    public int status;
    /** 2 once the local database answered. */
    public int queryState;
    public boolean checked;
    /** The caller's own data about the package. */
    public Object extra;
    public Detail detail = new Detail();

    public static class Detail {
        public int routeId;
        public int resultType;
        /** 1 cache, 2 data. */
        public int cleanType;
        public int fileType;
        public int mediaCleanType;
        public int debug;
        public String langDesc;
        public ArrayList<String> regexPackages;
        public List<String> scanPaths;
        public List<String> scanResults;
        public ShowInfo showInfo;
    }
}
