// Stand-in for the cleaner library's parser of numeric id lists: "5,6, 7" -> ["5","6","7"] (text
// that is not a number is left out); null when no id is left.
package cleaner.util.text;

import java.util.ArrayList;

public class IdListParser {
    public static ArrayList<String> parse(String text) {
        ArrayList<String> ids = new ArrayList<>();
        for (String id : text.split(",")) {
            if (id.trim().matches("\\d+")) {
                ids.add(id.trim());
            }
        }
        return ids.isEmpty() ? null : ids;
    }
}
