/*
 * Collects the packages with a BOOT_COMPLETED receiver once, when built. fill then tags a process
 * when any of its package names is in that set, so apps installed later are only seen by a newly
 * built provider.
 */
package com.jalvavo.newcleaner.junk.data;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.HashSet;
import java.util.Set;

/** Tags "DefNotClean" (1) a process of an app that starts itself at boot (a BOOT_COMPLETED receiver). */
public class ReceiverProvider implements ProcessProvider {
    private final Set<String> bootPackages = new HashSet<>();

    public ReceiverProvider(Context context) {
        for (ResolveInfo info : context.getPackageManager().queryBroadcastReceivers(new Intent(Intent.ACTION_BOOT_COMPLETED), 0)) {
            bootPackages.add(info.activityInfo.packageName);
        }
    }

    @Override
    public void fill(ProcessItem item) {
        for (String pkg : item.packageNames) {
            if (bootPackages.contains(pkg)) {
                item.addTag("DefNotClean", 1);
                // Returns at the first match, so a process with several boot packages is tagged
                // only once.
                return;
            }
        }
    }
}
