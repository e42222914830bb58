/*
 * Builds the RemoteViews for a notification from a NotificationBean, choosing the layout by the
 * bean's type. Type 20000 gets a single-action view wired to the caller's PendingIntent. Type
 * 20002 gets the ongoing toolbar view: its icons come from stored preferences and the current
 * flashlight state, and each of its six tap targets broadcasts to UltraNotificationReceiver with
 * its own notify_receive_type. Any other type yields null, so callers must handle a missing view.
 */
package com.jalvavo.newcleaner.notification

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import com.jalvavo.newcleaner.applock.library.window.LockPreferences
import com.jalvavo.newcleaner.notification.flashlight.FlashlightController
import com.jalvavo.newcleaner.notification.ongoing.NotificationViewCreator
import com.jalvavo.newcleaner.notification.ongoing.OngoingNotification
import com.jalvavo.newcleaner.receiver.UltraNotificationReceiver

class NotificationAdHelper {
    companion object RemoteViewFactory {
        /**
         * Passes its arguments unchanged to buildRemoteViews, so both entry points give the same
         * result.
         */
        fun createRemoteViews(context: Context,bean: NotificationBean, pIntent: PendingIntent): RemoteViews? {
            return buildRemoteViews(context,bean,pIntent)
        }

        fun buildRemoteViews(context: Context,bean: NotificationBean, pIntent: PendingIntent): RemoteViews? {
            // pIntent is used only in this branch; the ongoing branch builds its own broadcast
            // intents and ignores it.
            if (20000 == bean.type) {
                return NotificationViewCreator(context).create(bean.icon, bean.title, bean.buttonText, pIntent)

            } else if (20002 == bean.type) {
                val notification = OngoingNotification(context)
                notification.updateBoostIcon(LockPreferences.getInstance(context).notifyBoost);
                notification.updateCpuIcon(LockPreferences.getInstance(context).notifyCpu)
                notification.updateCleanIcon(LockPreferences.getInstance(context).notifyClean)

                // Icon state 5001 is chosen when the flashlight is on and 5000 otherwise, so the
                // icon reflects the moment the views are built.
                notification.updateFlashlightIcon(if (FlashlightController.getInstance(context).isOpened)
                    5001 else 5000)

                // 打开home intent
                val intent = Intent()
                intent.`package` = context.packageName
                intent.setClass(context.applicationContext, UltraNotificationReceiver::class.java)
                intent.action = "notification_clicked"
                intent.putExtra("notify_receive_type", 12000)
                // One Intent object is reused for every target, with only the extra changed.
                // Extras do not distinguish PendingIntents, so each target needs its own request
                // code (12000–12005, matching its extra). Without distinct codes,
                // FLAG_UPDATE_CURRENT would merge them into one PendingIntent carrying the last
                // extra.
                val pIntentHome = PendingIntent.getBroadcast(context, 12000, intent, PendingIntent.FLAG_UPDATE_CURRENT)
                notification.setHomeClickIntent(pIntentHome)

                // 打开加速
                intent.putExtra("notify_receive_type", 12001)
                val pIntentBoost = PendingIntent.getBroadcast(context, 12001, intent, PendingIntent.FLAG_UPDATE_CURRENT)
                notification.setBoostClickIntent(pIntentBoost)

                // 打开cpu
                intent.putExtra("notify_receive_type", 12002)
                val pIntentCpu = PendingIntent.getBroadcast(context, 12002, intent, PendingIntent.FLAG_UPDATE_CURRENT)
                notification.setCpuClickIntent(pIntentCpu)

                // 打开清理
                intent.putExtra("notify_receive_type", 12003)
                val pIntentClean = PendingIntent.getBroadcast(context, 12003, intent, PendingIntent.FLAG_UPDATE_CURRENT)
                notification.setCleanClickIntent(pIntentClean)

                // 打开警示灯
                intent.putExtra("notify_receive_type", 12004)
                val pIntentFlashlight = PendingIntent.getBroadcast(context, 12004, intent, PendingIntent.FLAG_UPDATE_CURRENT)
                notification.setFlashlightClickIntent(pIntentFlashlight)

                // 删除事件
                intent.putExtra("notify_receive_type", 12005)
                val pIntentDelete = PendingIntent.getBroadcast(context, 12005, intent, PendingIntent.FLAG_UPDATE_CURRENT)
                notification.setDeleteClickIntent(pIntentDelete)
                return notification.notificationViews
            }

            // Reached for any type other than 20000 or 20002.
            return null
        }
    }
}
