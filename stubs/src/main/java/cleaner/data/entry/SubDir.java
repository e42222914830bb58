// Stand-in for the cleaner library's folder of a residual route (relative to the storage root).
package cleaner.data.entry;

public class SubDir {
    public int routeId;
    public String dir;
    public int type;
}
