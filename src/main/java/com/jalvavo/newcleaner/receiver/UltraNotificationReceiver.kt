/*
 * Handles taps on the app's notifications, which are identified by the int extra
 * notify_receive_type. A notification_clicked action opens the matching screen, cancels related
 * notifications and reports the click. A notification_cancelled action goes to
 * handleNotificationCancel, whose body is empty. Afterwards the status bar is collapsed for every
 * type except 12004, whatever the action was.
 */
package com.jalvavo.newcleaner.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.jalvavo.basemodule.stat.EventLogger
import com.jalvavo.newcleaner.UI.activity.BoostActvity
import com.jalvavo.newcleaner.UI.activity.CleanerActivity
import com.jalvavo.newcleaner.UI.activity.CpuCoolerActivity
import com.jalvavo.newcleaner.UI.activity.MainActivity
import com.jalvavo.newcleaner.notification.NotificationController
import com.jalvavo.newcleaner.notification.OngoningCancelDailogActivity
import com.jalvavo.newcleaner.notification.flashlight.FlashlightController
import com.jalvavo.newcleaner.notifyclean.util.AppUtils

class UltraNotificationReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {

        intent?.let {
            context?.let {
                val action = intent.action
                // -1 is the default when the extra is missing, and such intents are ignored before
                // any action check.
                val type = intent.getIntExtra("notify_receive_type", -1)
                //receive type为空时，不再处理回执逻辑
                if (type == -1) return

                if (action.equals("notification_clicked"))
                    handleNotificationAction(context, type, intent)
                if (action.equals("notification_cancelled"))
                    handleNotificationCancel(context, type)

                // 12004 is the flashlight entry and leaves the status bar open. Every other type
                // collapses it, even when the action matched neither string.
                if (type != 12004) {
                    //点击其他通知的时候关闭通知栏
                    AppUtils.toggleStatusBar(context,"close")
                }

            }
        }
    }


    /**
     * Types not listed here open nothing but are still reported below.
     */
    fun handleNotificationAction(context: Context, type: Int, intent: Intent?) {
        when (type) {
            // Junk-cleanup types cancel both 10001 and 10002, so tapping one also clears the
            // other.
            10001, 10002,
            12003 -> {//垃圾清理通知
                CleanerActivity.launch(context)
                NotificationController.cancelNotification(context, 10002)
                NotificationController.cancelNotification(context, 10001)
            }

            10003, 12002 -> {//CPU降温通知
                CpuCoolerActivity.launch(context)
                NotificationController.cancelNotification(context, 10003)
            }

            // Boost types 10004, 10005 and 12001 open BoostActvity and cancel both 10004 and
            // 10005.
            10004,
            10005,
            12001 -> {//加速通知
                BoostActvity.launch(context)
                NotificationController.cancelNotification(context, 10005)
                NotificationController.cancelNotification(context, 10004)

            }

            // FLAG_ACTIVITY_NEW_TASK is needed because a receiver context is not an activity. The
            // smartlock_args extra tells MainActivity where the launch came from.
            10006-> {//wifi锁定通知
                val intent = Intent(context, MainActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.putExtra("smartlock_args", "notification_cleaner")
                context.startActivity(intent)
            }

            12000-> {//常驻通知，跳转去主页面
               MainActivity.start(context)
            }

            12004-> {//常驻通知，跳转去摇一摇手电筒
                FlashlightController.getInstance(context).handleIntent(context, intent);
            }

            12005-> {//常驻通知，移除常驻通知
                OngoningCancelDailogActivity.start(context);
            }

        }

        //点击事件埋点上报
        reportNotificationClick(type)
    }

    fun handleNotificationCancel(context: Context?, type: Int) {

    }

    /**
     * Types 12000 to 12005 are reported as notification_ongoing with the type as content, e.g.
     * 12003 gives {content=12003}. Every other type, including 10001 to 10006, goes to
     * notification_active.
     */
    fun reportNotificationClick(type: Int) {
        val extra = HashMap<String, String>()
        when (type) {
            12000,
            12001,
            12003,
            12002,
            12004 -> {

                extra.put("content", type.toString())
                EventLogger.reportEvent("notification_ongoing", extra);
            }

            12005 -> {

                extra.put("content", 12005.toString()+ "")
                EventLogger.reportEvent("notification_ongoing", extra);
            }

            else -> {
                extra.put("content", type.toString())
                EventLogger.reportEvent("notification_active", extra)
            }
        }
    }

}
