// Stand-in for the cleaner library's hashing helpers: MD5 digests of names and a CRC32 checksum.
package cleaner.util.digest;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.zip.CRC32;

public class HashUtils {
    /** An MD5 digest, or null when the platform has none. */
    public static MessageDigest createDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            return null;
        }
    }

    /** The digest of text's UTF-8 bytes (the digest is reset first). */
    public static byte[] digest(MessageDigest digest, String text) {
        digest.reset();
        return digest.digest(text.getBytes(StandardCharsets.UTF_8));
    }

    /** CRC32 of bytes. */
    public static long checksum(byte[] bytes) {
        CRC32 crc = new CRC32();
        crc.update(bytes);
        return crc.getValue();
    }
}
