/*
 * Unbound service that passes each start intent to NotificationController off the main thread and
 * asks the system to restart it if it is killed.
 */
package com.jalvavo.newcleaner.notification

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.jalvavo.newcleaner.daily.TclReceiverRegistry

/**
 * Runs NotificationController's intents: the ongoing toolbar (foreground id 10000), single
 * notifications, the alarm's periodic dispatch and the remote config refresh.
 */
class NotificationService : Service() {

    override fun onCreate() {
        super.onCreate()
        // The periodic tasks live in this process, where the alarm's dispatch arrives.
        TclReceiverRegistry.init()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        NotificationController.handleAsync(this, intent)
        // After a kill, the system restarts the service with a null intent, which handleAsync
        // receives as it is.
        return START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
