// Stand-in for the cleaner library's language codes: "zh-TW"/"zh_TW" -> "tw", "zh" -> "cn",
// otherwise the lower-case language part.
package cleaner.util;

import java.util.Locale;

public class LangUtils {
    public static String normalize(String lang) {
        String[] parts = lang.toLowerCase(Locale.US).split("[-_]");
        if (parts[0].equals("zh")) {
            return parts.length > 1 && (parts[1].equals("tw") || parts[1].equals("hk")) ? "tw" : "cn";
        }
        return parts[0];
    }
}
