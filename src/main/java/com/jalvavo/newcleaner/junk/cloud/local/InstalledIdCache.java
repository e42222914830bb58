/*
 * On first use, builds a set of long ids from every installed package name through normalize,
 * digest and toLong, then answers membership. clear discards the set so the next call rebuilds it.
 */
package com.jalvavo.newcleaner.junk.cloud.local;

import android.content.pm.PackageInfo;

import com.jalvavo.newcleaner.junk.utils.pkg.PackageNameUtils;
import com.jalvavo.newcleaner.junk.utils.system.SystemPackages;

import common.hash.convert.HashConverter;
import common.hash.digest.Digester;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The cloud ids (hashed package names) of the installed apps, loaded on first use. */
public class InstalledIdCache {
    private static final InstalledIdCache INSTANCE = new InstalledIdCache();
    private Set<Long> ids;

    public static InstalledIdCache getInstance() {
        return INSTANCE;
    }

    /** False when the installed apps cannot be read. */
    public synchronized boolean isAvailable() {
        if (ids == null) {
            List<PackageInfo> packages = SystemPackages.getInstance().getInstalledPackages();
            // An empty list leaves ids null, so the next call tries to load again instead of
            // caching an empty set.
            if (packages.isEmpty()) {
                return false;
            }
            ids = new HashSet<>();
            for (PackageInfo info : packages) {
                ids.add(HashConverter.toLong(Digester.digest(PackageNameUtils.normalize(info.packageName))));
            }
        }
        return true;
    }

    public synchronized boolean contains(long id) {
        // isAvailable loads the set when needed, and a failed load makes contains false for every
        // id.
        return isAvailable() && ids.contains(id);
    }

    /** Forgets the ids, so the next use reads the installed apps again. */
    public synchronized void clear() {
        ids = null;
    }
}
