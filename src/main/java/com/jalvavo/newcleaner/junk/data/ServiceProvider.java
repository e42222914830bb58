/*
 * Takes one snapshot of up to 256 running services when built; fill searches that snapshot for
 * services with the process's pid.
 */
package com.jalvavo.newcleaner.junk.data;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/** Tags "UnuesdSvc" (1) a process whose running services are all started and have no clients. */
public class ServiceProvider implements ProcessProvider {
    private final List<ActivityManager.RunningServiceInfo> services;

    public ServiceProvider(Context context) {
        services = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(256);
    }

    @Override
    public void fill(ProcessItem item) {
        int count = 0;
        // A null service list is treated as empty, so count stays 0 and no tag is added.
        for (int i = 0; services != null && i < services.size(); i++) {
            ActivityManager.RunningServiceInfo service = services.get(i);
            if (service.pid == item.pid) {
                // A single service on this pid that is not started, or that has clients, ends the
                // check with no tag, even if other started services were already counted.
                if (!service.started || service.clientCount > 0) {
                    return;
                }
                count++;
            }
        }
        // A process with no services in the snapshot stays untagged. For example, two started
        // services with 0 clients each give count 2 and the tag.
        if (count > 0) {
            item.addTag("UnuesdSvc", 1);
        }
    }
}
