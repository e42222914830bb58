/*
 * Schedules a repeating alarm that starts NotificationService with the notify type extra: hourly
 * normally, and every minute when AppConfig.isDebug is set. The scheduling runs in the
 * constructor, so the getInstance singleton schedules it at most once per process.
 */
package com.jalvavo.newcleaner.daily

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import com.jalvavo.basemodule.util.AppConfig
import com.jalvavo.newcleaner.notification.NotificationController
import com.jalvavo.newcleaner.notification.NotificationService

class AlarmHelper(context: Context) {
    companion object {
        val minuteIntervalMillis = 1 * 60 * 1000L
        val hourIntervalMillis = 60 * 60 * 1000L
        private var instance: AlarmHelper? = null

        /**
         * Synchronized so that concurrent first calls build only one instance. Later calls ignore
         * the context they pass.
         */
        @Synchronized
        fun getInstance(context: Context): AlarmHelper{
            if (instance == null){
                instance = AlarmHelper(context)
            }
            return instance as AlarmHelper
        }
    }

    init {
        scheduleAlarm(context)
    }

    private fun scheduleAlarm(context: Context) {
        try {
            var intent = Intent(context, NotificationService::class.java)
            intent.putExtra(NotificationController.typeKey, NotificationController.notifyCode)
            // Request code 0 and flags 0 return the same PendingIntent for an equal intent, so
            // scheduling again replaces the earlier alarm instead of adding another one.
            val pendingIntent = PendingIntent.getService(context, 0, intent, 0)
            var interval = hourIntervalMillis
            if (AppConfig.isDebug){
                interval = minuteIntervalMillis
            }
            val alarm = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // ELAPSED_REALTIME does not wake the device. Starting at elapsedRealtime() makes the
            // first delivery due immediately.
            alarm.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(),
                    interval, pendingIntent)
        } catch (e:Exception){
            e.printStackTrace()
        }
    }

}
