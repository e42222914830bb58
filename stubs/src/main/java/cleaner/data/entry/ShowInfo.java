// Stand-in for the cleaner library's display texts of a junk entry.
package cleaner.data.entry;

public class ShowInfo {
    public String desc;
    public String alert;
}
