/*
 * Runs a periodic check on a background thread and may post at most one alert from the types
 * 10001–10005, plus separate virus-update and notification-cleaner reminders. onReceive hands off
 * to checkAndNotify, which first runs checkPeriodicReminders and then applies three gates: the
 * hour of day, a first-run marker and a minimum gap since the last alert. After the gates it reads
 * storage, CPU, memory and process figures, and addTypeIfDue adds each type whose remote-config
 * threshold is crossed and that has not yet been shown today. One qualifying type is picked at
 * random, its click intent is built into the shared notifyIntent field, and it is sent with
 * today's date recorded under its type key. The fields pendingTypes and notifyIntent keep their
 * state between calls on the same instance.
 */
package com.jalvavo.newcleaner.daily

import android.content.Context
import android.content.Intent
import android.text.Html
import com.jalvavo.basemodule.log.Logger
import com.jalvavo.basemodule.util.AppConfig
import com.jalvavo.basemodule.util.ByteFormatUtils
import com.jalvavo.newcleaner.MyApplication
import com.jalvavo.newcleaner.R
import com.jalvavo.newcleaner.applock.library.window.LockPreferences
import com.jalvavo.newcleaner.cpu.CpuDataUtils
import com.jalvavo.newcleaner.boost.BoostHistory
import com.jalvavo.newcleaner.boost.BoostInfoUtil
import com.jalvavo.newcleaner.boost.BoostLoader
import com.jalvavo.newcleaner.junk.engine.cache.JunkSizeCache
import com.jalvavo.newcleaner.junk.utils.JunkInfoProvider
import com.jalvavo.newcleaner.junk.utils.JunkPercentCalculator
import com.jalvavo.newcleaner.notification.NotificationController
import com.jalvavo.newcleaner.notifyclean.modle.CleanPreferences
import com.jalvavo.newcleaner.notifyclean.util.AppUtils
import com.jalvavo.newcleaner.notifyclean.util.NotifyCleanChecker
import com.jalvavo.newcleaner.receiver.UltraNotificationReceiver
import com.jalvavo.newcleaner.remoteconfig.UltraRemoteConfigHelper
import com.jalvavo.newcleaner.util.PreferenceHelper
import com.jalvavo.newcleaner.virusengine.VirusUpdateActivity
import com.jalvavo.newcleaner.virusengine.utils.TimeUtils
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import java.util.Random

/**
 * Overrides the parameterless onReceive of BaseTclReceiver and keeps the pending list and click
 * intent as instance state.
 */
class DailyNotifyTask : BaseTclReceiver() {


    companion object {

        /**
         * 14400000 ms is 4 × 3,600,000, the minimum gap between type alerts in release builds;
         * debug builds use oneHourInterval.
         */
        val fourHourInterval: Long = 14400000
        val oneHourInterval: Long = 3600000

        /**
         * 432000000 ms is 5 × 86,400,000, the gap between launches of the virus update screen.
         */
        val fiveDayInterval: Long = 432000000

    }

    /**
     *  Types eligible for notification in the current check
     */
    var pendingTypes = arrayListOf<Int>()


    /**
     * The emitter never calls onNext or onComplete, so this only moves checkAndNotify onto an io
     * thread; any exception it throws reaches the empty error consumer and is discarded.
     */
    override fun onReceive() {
        Observable.create<Any> {
            checkAndNotify()
        }.subscribeOn(Schedulers.io())
                .subscribe({}, {})

    }

    private fun checkAndNotify() {
        Logger.forTag(UltraRemoteConfigHelper.logTag).error("===DailyLiveNotifyReceiver onReceiver size = %d", UltraRemoteConfigHelper.getLong(UltraRemoteConfigHelper.RemoteConfigKeys.junkSizeMbKey))
        val curTime = System.currentTimeMillis()
        // Milliseconds since the last type alert; the -1 "never set" case is handled in the branch
        // below before this value is compared.
        val time = curTime - LockPreferences.getInstance(MyApplication.getCurrentInstance()).dailyLastNotify
        Logger.forTag("zzl").error("=====time = %d", time)

        // Periodic reminders are checked regardless of the hour

        checkPeriodicReminders(MyApplication.getCurrentInstance(), curTime)


        val hourOfDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        // Only hours 7 through 22 pass: at 23:30 the hour is 23 and at 06:59 it is 6, so both
        // return here.
        if (hourOfDay < 7 || hourOfDay >= 23) {
            Logger.forTag("zzl").error("=====time not int 7 ~ 23")
            return
        } else if (LockPreferences.getInstance(MyApplication.getCurrentInstance()).dailyLastNotify == -1L) {

            // The first run only stores the timestamp, so the first type alert can come one full
            // interval later at the earliest.
            LockPreferences.getInstance(MyApplication.getCurrentInstance()).dailyLastNotify = curTime
            return
        } else if (time < (if (AppConfig.isDebug) oneHourInterval else fourHourInterval)) {
            // For example, 3 hours elapsed in a release build is less than 4 hours, so it returns
            // without touching the stored timestamp.
            Logger.forTag("zzl").error("=====less hours")
            return
        } else {
            // The timestamp is written before any condition is tested, so a run in which nothing
            // qualifies still starts a new full interval.
            LockPreferences.getInstance(MyApplication.getCurrentInstance()).dailyLastNotify = curTime
            // The list is a field and still holds the previous run's types, so it must be emptied
            // before it is rebuilt.
            pendingTypes.clear()
            val junksize = JunkSizeCache.getInstance().getJunkSize(1)
            // Passed to splitSizeParts; its two entries are later joined to fill the 10001
            // message.
            val arrayOfString = arrayOf("", "")
            ByteFormatUtils.splitSizeParts(junksize, arrayOfString)
            Logger.forTag("zzl").debug("=== junksize  = %d", junksize)
            addTypeIfDue(pendingTypes,10001){
                // The remote value is in megabytes and is converted to bytes, so a value of 500
                // gives a threshold of 524,288,000 bytes.
                junksize > UltraRemoteConfigHelper.getLong( UltraRemoteConfigHelper.RemoteConfigKeys.junkSizeMbKey)* 1024L * 1024L
            }

            //Calculate the percentage of garbage
            val junkSizeInfo = JunkInfoProvider.getJunkSizeInfo()
            // 10002 qualifies when this percentage is below the remote threshold; its message
            // shows 100 minus it, so 30 is displayed as "70 %".
            val junkPerecent = JunkPercentCalculator.calculatePercent(junkSizeInfo.junkSize, junkSizeInfo.totalSize)
            Logger.forTag("zzl").debug("=== junkPerecent = %d", junkPerecent)
            addTypeIfDue(pendingTypes,10002){
                junkPerecent < UltraRemoteConfigHelper.getLong( UltraRemoteConfigHelper.RemoteConfigKeys.junkPercentageKey)
            }

            // temperature of cpu
            val temperature = CpuDataUtils.getTemperature()
            Logger.forTag("zzl").debug("=== temperature = %d", temperature)

            addTypeIfDue(pendingTypes,10003){
                temperature> UltraRemoteConfigHelper.getLong( UltraRemoteConfigHelper.RemoteConfigKeys.cpuTempKey)
            }
            //Memory usage
            val boostPercent = BoostInfoUtil.getUsedPercent()
            Logger.forTag("zzl").debug("=== boostPercent = %d", boostPercent)


            // When automatic boost is on, or a boost is active, 10004 is never added, whatever the
            // memory usage.
            val autoBoost = PreferenceHelper.get("automatically_boost_enable", false) as Boolean

            addTypeIfDue(pendingTypes,10004){
                boostPercent > UltraRemoteConfigHelper.getLong( UltraRemoteConfigHelper.RemoteConfigKeys.memoryPercentageKey)
                && !autoBoost
                && !BoostHistory.isAnyBoostActive()
            }

            // Kept outside the let block so the 10005 message can show the count; if scanJunk
            // returns null, 10005 is never considered.
            var scannedSize = 0
            //Liste运行中的进程数
            BoostLoader.scanJunk()?.let { junkItems ->
                //running
                scannedSize = junkItems.size

                addTypeIfDue(pendingTypes,10005){
                    junkItems.size > UltraRemoteConfigHelper.getLong( UltraRemoteConfigHelper.RemoteConfigKeys.runningAppsKey)
                    && !BoostHistory.isAnyBoostActive()
                }

            }
            // Returning here keeps randomElement from being called on an empty list.
            if (pendingTypes.isEmpty()) return

            // random select type
            val type: Int? = randomElement(pendingTypes)
            // If no application instance is available, nothing is sent, although the timestamp was
            // already updated.
            MyApplication.getCurrentInstance()?.let { context ->
                when (type) {
                    10001  -> {
                        // buildClickIntent changes this same Intent object, so the extras and
                        // action are set again for each alert.
                        notifyIntent = buildClickIntent(context, 10001, notifyIntent)
                        LockPreferences.getInstance(context).notifyClean =  4001
                        sendDailyNotify(context, type!!,  R.drawable.notification_clean_red, parseHtml(context.getString(R.string.notify_garbage_over, arrayOfString[0] + arrayOfString[1])), context.getString(R.string.notify_dailty_button_clean), notifyIntent)
                        // Storing today's date under the type key makes addTypeIfDue skip this
                        // type for the rest of the day.
                        LockPreferences.getInstance(context).setValue(type.toString(), TimeUtils.getTodayDate())
                    }
                    10002 -> {
                        notifyIntent =  buildClickIntent(context, 10002, notifyIntent)
                        LockPreferences.getInstance(context).notifyClean =  4001
                        sendDailyNotify(context, type!!, R.drawable.notify_less_storage_consumed, parseHtml(context.getString(R.string.notify_storage_less,"${100-junkPerecent} %")), context.getString(R.string.notify_daily_button_release), notifyIntent)
                        LockPreferences.getInstance(context).setValue(type.toString(), TimeUtils.getTodayDate())
                    }
                    10003  -> {
                        notifyIntent =  buildClickIntent(context, 10003, notifyIntent)
                        LockPreferences.getInstance(context).setNotifyCpu(3001)
                        // The raw reading is converted by CpuDataUtils and its unit is appended
                        // after a space.
                        sendDailyNotify(context, type!!, R.drawable.notify_cpu_overheats_causing_damage, parseHtml(context.getString(R.string.notify_cpu_over,CpuDataUtils.convertTemperature(temperature).toString()+" "+CpuDataUtils.getTemperatureUnit())), context.getString(R.string.notify_daily_button_cool), notifyIntent)
                        LockPreferences.getInstance(context).setValue(type.toString(), TimeUtils.getTodayDate())
                    }
                    10004  -> {
                        notifyIntent =  buildClickIntent(context, 10004, notifyIntent)
                        LockPreferences.getInstance(context).notifyBoost =  2001
                        sendDailyNotify(context, type!!,R.drawable.percent_memory_used_speed_affected, parseHtml(context.getString(R.string.notify_memory_over,"$boostPercent %")), context.getString(R.string.notify_daily_button_boost), notifyIntent)
                        LockPreferences.getInstance(context).setValue(type.toString(), TimeUtils.getTodayDate())
                    }
                    10005  -> {
                        notifyIntent =  buildClickIntent(context, 10005, notifyIntent)
                        LockPreferences.getInstance(context).notifyBoost =  2001
                        sendDailyNotify(context, type!!, R.drawable.notification_booster_red, parseHtml(context.getString(R.string.notify_type_running_apps_over,scannedSize.toString())), context.getString(R.string.notify_daily_button_halt), notifyIntent)
                        LockPreferences.getInstance(context).setValue(type.toString(), TimeUtils.getTodayDate())
                    }
                }

            }

        }
    }

    /**
     * A single Intent that is reused for every type alert and overwritten by buildClickIntent.
     */
    var notifyIntent:Intent = Intent()


    /**
     * Shows a daily notification; type is used as the notification id
     */
    fun sendDailyNotify(context: Context?, type: Int, smallIconId: Int, content: CharSequence, buttonText: CharSequence, clickIntent: Intent) {
        if (null == context) {
            return
        }
        Logger.forTag("zzl").debug("====sendDailyNotify")
        val builder = NotificationController.NotificationBuilder(context)
        // The type code is passed as the notification id, and 20000 is passed unchanged as the
        // builder type.
        builder.withNotifyId(type)
                .withIcon(smallIconId)
                .withType(20000)
                .withTitle(content)
                .withButtonText(buttonText)
                .withClickIntent(clickIntent)
                .show()
        Logger.forTag("zzl").debug("====sendDailyNotify ............")
        // Called after every shown alert, including the 10006 reminder.
        NotificationController.sendOngoingNotify(context)
    }

    /**
     * HTML 解析
     */
    private fun parseHtml(content: String): CharSequence {
        // Turns the markup in the formatted string resources into styled text for the notification
        // title.
        return Html.fromHtml(content)
    }

    /**
     * Build the click intent
     */
    private fun buildClickIntent(context: Context?, type: Int, intent: Intent): Intent {
        // The explicit package and class send the click to UltraNotificationReceiver, which gets
        // the type in the "notify_receive_type" extra.
        intent.`package` = context?.getPackageName()

        intent.setClass(context?.applicationContext, UltraNotificationReceiver::class.java)
        intent.action = "notification_clicked"
        intent.putExtra("notify_receive_type", type)
        return intent
    }

    /**
     * उपलब्ध सूची में से यादृच्छिक रूप से एक element चुनें
     */
    private inline fun <T> randomElement(list: ArrayList<T>): T {
        // nextInt(size) returns an index from 0 to size-1, so with [10001, 10004] each type has a
        // 50% chance; an empty list would make nextInt throw.
        return list[Random().nextInt(list.size)]
    }

    /**
     * Condition सही हो और उस दिन आज तक notify नहीं किया गया हो, तो list में type add करें
     * @param list       pending lists
     * @param type   Type of notificaiton
     * @param condition Condition to enable notification for the appropriate Type
     */
    private inline fun <T> addTypeIfDue(list: ArrayList<T>, type: T, condition: () -> Boolean) {
        // Reads the date string last stored for this type by checkAndNotify.
        val dailyLastNotifyType = LockPreferences.getInstance(MyApplication.getCurrentInstance()).getValue(type.toString())
        Logger.forTag("zzl")
                .error("===type = %d,  last date =  %s , cur date =  %s", type, dailyLastNotifyType, TimeUtils.getTodayDate())

        // condition() runs first, and the type is added only when it is true and the stored date
        // is not today's date.
        if (condition() && (dailyLastNotifyType == "default" || dailyLastNotifyType != TimeUtils.getTodayDate())) {
            Logger.forTag("zzl").warn("===type = %d add ", type)
            list.add(type)
        }
    }

    /**
     * Five-day virus update reminder and notification cleaner reminder
     */
    private fun checkPeriodicReminders(context: Context, curTime: Long) {
        // -1 means the five-day timer has not been started.
        var lastFiveDay = LockPreferences.getInstance(context).fiveDayLast
        Logger.forTag("zzl").warn("====lastFiveDay = %d,====curTime = %d,=====curTime - lastFiveDay", lastFiveDay, curTime, (curTime - lastFiveDay))
         if (lastFiveDay == -1L) {
             LockPreferences.getInstance(context).fiveDayLast = curTime
         } else {
             // While "more_use_day" is still 0, the else branch keeps pushing the five-day timer
             // forward to the current time.
             var firstLaunchTime = PreferenceHelper.get("more_use_day", 0L) as Long
             if (firstLaunchTime != 0L) {
                 // For example, six days since the last launch is more than five, so the update
                 // screen opens and the timer restarts.
                 if (curTime - lastFiveDay > fiveDayInterval) {
                     VirusUpdateActivity.launch(context)
                     LockPreferences.getInstance(context).fiveDayLast = curTime
                 }

                 // Notification cleaner reminder: after 12 hours in state 0, after 48 hours in state 1
                 if (NotifyCleanChecker.isEnabled()) {
                     var notify = false
                     var state =  CleanPreferences.getNotifyState()
                     if (state == 0) {
                         // In state 0, it fires when 12 hours have passed and either the reminder
                         // has not been sent or notification-listener access is off.
                         if (curTime - CleanPreferences.getLastNotifyTime(context) >= 43200000 &&
                            (!CleanPreferences.isNotifyCleanSent( context)||(!AppUtils.isNotificationListenerEnabled(context)))
                         ) {
                             // The reminder is marked before it is sent, so its timing is already
                             // recorded when sendDailyNotify runs.
                             CleanPreferences.markNotified()
                             notify = true

                         }
                     } else if (state == 1) {
                         if (curTime - CleanPreferences.getLastNotifyTime(context) >= 172800000   && (!CleanPreferences.isNotifyCleanSent( context)||(!AppUtils.isNotificationListenerEnabled(context)))
                         ) {
                            CleanPreferences.markNotified()
                             notify = true
                         }
                     }
                     if (notify) {
                         // Uses a new Intent instead of the shared notifyIntent field, under type
                         // 10006.
                         val intent = buildClickIntent(context, 10006, Intent())
                         sendDailyNotify(context,10006, R.drawable.ic_noti_noti_cleaner, context.getString(R.string.noti_check_task_content),context.getString(R.string.notify_dailty_button_clean), intent)
                     }
                 }
             }else{
                 LockPreferences.getInstance(context).fiveDayLast = curTime
             }
         }


    }

}
