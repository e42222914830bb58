// Stand-in for the cleaner library's check of a junk entry's answer.
package cleaner.data.entry;

public class ResultChecker {
    /** True when the route gave a result type (0 means no answer). */
    public static boolean isValid(JunkEntry.Detail detail) {
        return detail != null && detail.resultType != 0;
    }
}
