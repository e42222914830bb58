// Stand-in for the residual cloud library's query item: one package (by its hash) asked of the
// residual cloud, and the answer the store fills in.
package cleaner.residual.model;

import cleaner.residual.cloud.query.hash.HashEntry;

public class ResidualItem {
    public HashEntry hashEntry;
    public String locale;
    public String packageName;
    public ResidualDetails details;

    @Override
    public String toString() {
        return packageName + "@" + (hashEntry == null ? null : hashEntry.hexValue);
    }
}
