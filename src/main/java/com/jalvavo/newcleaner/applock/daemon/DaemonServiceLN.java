/*
 * A started-only service that forwards each start to PrivacyService.start and cannot be bound.
 */
package com.jalvavo.newcleaner.applock.daemon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.jalvavo.newcleaner.applock.library.lock.service.PrivacyService;

/**
 * Companion of PrivacyService on API 21 and up: each start restarts the lock service if the system
 * stopped it, and the system restarts this one (sticky).
 */
public class DaemonServiceLN extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start, including a sticky restart by the system with a null intent, so the
        // lock service is started again each time.
        PrivacyService.start(this);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
