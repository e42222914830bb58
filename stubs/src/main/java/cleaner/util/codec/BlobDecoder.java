// Stand-in for the cleaner library's decoder of the residual database's hidden folder names. It
// decodes nothing: it returns the stored bytes unchanged, read as UTF-8 text.
package cleaner.util.codec;

import java.nio.charset.StandardCharsets;

public class BlobDecoder {
    public static String decode(byte[] blob) {
        return blob == null ? null : new String(blob, StandardCharsets.UTF_8);
    }
}
