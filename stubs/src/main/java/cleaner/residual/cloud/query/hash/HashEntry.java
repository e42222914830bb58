// Stand-in for the residual cloud library's hashed package name: the digest in hex and a checksum
// of the digest bytes.
package cleaner.residual.cloud.query.hash;

public class HashEntry {
    public String hexValue;
    public long checksum;
}
