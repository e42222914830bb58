package com.jalvavo.newcleaner.notification

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * Carries out the notification requests sent to it (extra NotificationController.typeKey): each
 * start hands its intent to NotificationController off the main thread.
 */
class NotificationService : Service() {

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        NotificationController.handleAsync(this, intent)
        return START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
