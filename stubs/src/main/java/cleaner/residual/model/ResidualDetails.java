// Stand-in for the residual cloud library's answer for one package: the folders (relative to the
// storage root) the removed package leaves behind.
package cleaner.residual.model;

import java.util.ArrayList;
import java.util.List;

public class ResidualDetails {
    /** True once the cloud has answered for the package. */
    public boolean answered;
    /** 1 cache, 2 data. */
    public int cleanType;
    public List<String> dirs = new ArrayList<>();
}
