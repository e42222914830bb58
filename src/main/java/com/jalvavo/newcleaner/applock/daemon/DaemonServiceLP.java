package com.jalvavo.newcleaner.applock.daemon;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.jalvavo.newcleaner.applock.library.lock.service.PrivacyService;

/**
 * Companion of PrivacyService before API 21, as DaemonServiceLN.
 */
public class DaemonServiceLP extends Service {

    public static void start(Context context) {
        context.startService(new Intent(context, DaemonServiceLP.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PrivacyService.start(this);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
