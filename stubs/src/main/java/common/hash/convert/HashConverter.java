// Stand-in for the hashing library the junk engine's cloud query uses: a digest folded to a long id.
package common.hash.convert;

public class HashConverter {
    /** The first eight bytes of hash, big-endian, as a long (fewer bytes are padded with zeros). */
    public static long toLong(byte[] hash) {
        long value = 0;
        for (int i = 0; i < 8; i++) {
            value = (value << 8) | (i < hash.length ? hash[i] & 0xff : 0);
        }
        return value;
    }
}
