/*
 * Looks up and saves package residual rules through a ResidualStore. The store is built from a key
 * supplied by the application companion and this query's keys and options. queryPackages wraps
 * each package name in a ResidualItem carrying a hex digest and checksum of that name, and hands
 * the batch to the store. It then returns the same collection, with whatever the store wrote into
 * those items. clean passes rules straight to the store's save.
 */
package com.jalvavo.newcleaner.junk.residual;

import com.jalvavo.basemodule.log.Logger;
import com.jalvavo.newcleaner.MyApplication;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;

import cleaner.residual.cloud.query.hash.HashEntry;
import cleaner.residual.cloud.query.store.ResidualStore;
import cleaner.residual.model.ResidualDetails;
import cleaner.residual.model.ResidualItem;
import cleaner.util.codec.Hex;
import cleaner.util.digest.HashUtils;

public class PackageResidualQuery extends BaseQuery {

    public static PackageResidualQuery create() {
        return new PackageResidualQuery();
    }
    /**
     * Returns the store's save result for the given rules, with null as the second argument.
     */
    public boolean clean(Collection<ResidualItem> rules) throws Exception {
        ResidualStore store = new ResidualStore(MyApplication.Companion.getAppsFlyerKey(), getKeys());
        store.setQueryOptions(getQueryOptions());
        return store.save(rules, null);
    }
    /**
     * The entries are passed to store.query and then returned as the same objects, so any result
     * appears on these items rather than in a new collection.
     */
    public Collection<ResidualItem> queryPackages(ArrayList<String> packages) throws Exception {
        ResidualStore store = new ResidualStore(MyApplication.Companion.getAppsFlyerKey(), getKeys());
        store.setQueryOptions(getQueryOptions());
        Collection<ResidualItem> entries = buildEntries(packages);
        Logger.info("queryData:",entries.toString());
        store.query(entries, null);
        return entries;
    }
    @Override
    public String getPath() {
        // Relative path this query reports for itself.
        return "packageResidual/query";
    }

    @Override
    public String[] getKeys() {
        return super.getKeys();
    }

    /**
     * Builds one entry per name, in input order, each with locale "en" and the raw name as
     * packageName. Returns null if no digest can be created.
     */
    private Collection<ResidualItem> buildEntries(ArrayList<String>  files) {
        MessageDigest digest = HashUtils.createDigest();
        if (digest == null)
            return null;

        ResidualItem entry;
        Collection<ResidualItem> entries = new ArrayList<ResidualItem>(files.size());
        for (String file : files) {
            HashEntry hashEntry = createHashEntry(digest, file);
            entry = new ResidualItem();
            entry.details = new ResidualDetails();
            entry.locale = "en";
            entry.hashEntry = hashEntry;
            entry.packageName = file;
            entries.add(entry);
        }

        return entries;
    }
    /**
     * The hex value and checksum both come from the same digest bytes of the name, and one
     * MessageDigest is reused for every name in a batch.
     */
    private HashEntry createHashEntry(MessageDigest digest, String fileName) {
        HashEntry hashEntry = new HashEntry();
        byte[] bytes = HashUtils.digest(digest, fileName);
        hashEntry.hexValue = Hex.encode(bytes);
        hashEntry.checksum = HashUtils.checksum(bytes);
        return hashEntry;
    }
}
