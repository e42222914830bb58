/*
 * On each dispatch, decides whether to show one prompt dialog, either low battery or junk
 * cleaning. It runs only from 7:00 to 22:59 and at most once per four hours (one hour in debug),
 * using a stored query timestamp. Each type becomes a candidate when its condition holds and its
 * per-type date preference (read by getLastShownValue, written by recordShown) is not today. One
 * candidate is picked at random and shown through NotificationDialogActivity.
 */
package com.jalvavo.newcleaner.daily

import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.text.Html
import com.jalvavo.basemodule.log.Logger
import com.jalvavo.basemodule.util.AppConfig
import com.jalvavo.basemodule.util.ByteFormatUtils
import com.jalvavo.newcleaner.MyApplication
import com.jalvavo.newcleaner.R
import com.jalvavo.newcleaner.UI.activity.NotificationDialogActivity
import com.jalvavo.newcleaner.junk.engine.cache.JunkSizeCache
import com.jalvavo.newcleaner.util.PreferenceHelper
import com.jalvavo.newcleaner.virusengine.utils.TimeUtils
import java.util.Calendar
import java.util.Random

class DailyDialogReceiver : BaseTclReceiver() {


    companion object {
        val fourHoursMillis = 4 * 60 * 60 * 1000L
        val oneDayMillis = 24 * 60 * 60 * 1000L
        val oneHourMillis = 60 * 60 * 1000L
        /**
         * These two values are only tags for picking a candidate and choosing its preference key.
         * Any other value maps to no stored date.
         */
        val cleanJunkType = 10000
        val batteryType = 10001

    }

    /**
     * Reused across runs and cleared at the start of each run, so candidates from an earlier run
     * never carry over.
     */
    var dialogTypes = ArrayList<Int>()

    override fun onReceive() {
        val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        // Example: at 6:59 the hour is 6 and at 23:00 it is 23, so both return without doing
        // anything.
        if(hour < 7 || hour >= 23){
            Logger.forTag("DailyDialog").debug("=====time not int 7 ~ 23")
            return
        }
        val currentTime = System.currentTimeMillis()
        Logger.debugTag("DailyDialog", "currentTime-----$currentTime")
        val lastQueryTime = PreferenceHelper.get("last_query_show_dialog_notify", 0L) as Long
        var minimumTime = if (AppConfig.isDebug) { oneHourMillis } else { fourHoursMillis }
        // Example: last query at 10:00 and now 13:00 gives 3 h, which is below 4 h, so the run is
        // skipped. The timestamp is saved whenever this check passes, even if no dialog ends up
        // shown.
        if((currentTime - lastQueryTime < minimumTime)) {
            Logger.forTag("DailyDialog").debug("=====less hours")
            return
        }else{
            PreferenceHelper.put("last_query_show_dialog_notify", currentTime)
        }

        //refresh the dalogTypes
        dialogTypes.clear();

        // The fraction is turned into a whole percent: a level of 0.27 becomes 27, which is below
        // the threshold of 30.
        val batteryInt = (getBatteryLevel() * 100).toInt()
        Logger.debugTag("DailyDialog", "----------getBatteryPercent=" + batteryInt)

        var type = batteryType
        var lastDate = getLastShownValue(type)
        Logger.forTag("DailyDialog").error("===type = %d,  last date =  %s , cur date =  %s", type, lastDate, TimeUtils.getTodayDate())
        if ((batteryInt < 30)
                && (lastDate == "default" || lastDate != TimeUtils.getTodayDate())) {
            Logger.forTag("DailyDialog").warn("===type = %d add ", type)
            dialogTypes.add(type)
        }

        var context = MyApplication.getAppContext()
        // Returning here drops a battery candidate that was already added, so no dialog is shown
        // on this run.
        if (context == null) {
            return
        }
        // when "clean_junk_last_entry" is not set yet, fall back to the "more_use_day" value
        val lastCleanTime = PreferenceHelper.get("clean_junk_last_entry", PreferenceHelper.get("more_use_day", -1L)) as Long
        Logger.debugTag("DailyDialog", "lasCleanTime-----$lastCleanTime")

        // If neither preference is set (-1), the elapsed time is 0 and no junk candidate is added.
        // Example: a last clean 3.5 days ago gives 3 after integer division, which qualifies.
        val day = currentTime - if (lastCleanTime < 0) currentTime else lastCleanTime
        var intervalCleanDay = day / oneDayMillis
        type = cleanJunkType
        lastDate = getLastShownValue(type)
        Logger.forTag("DailyDialog").error("===type = %d,  last date =  %s , cur date =  %s", type, lastDate, TimeUtils.getTodayDate())
        if ((intervalCleanDay >= 3)
                && (lastDate == "default" || lastDate != TimeUtils.getTodayDate())) {
            Logger.forTag("DailyDialog").warn("===type = %d add ", type)
            dialogTypes.add(type)
        }

        if (dialogTypes.isEmpty()) {
            return
        }

        // With both types eligible, each has an even chance. Only one dialog is shown per run, so
        // the other type can appear on a later run.
        var typeToShow = pickRandom(dialogTypes);

        if (typeToShow == batteryType) {
            Logger.errorTag("DailyDialog", "__________battery" + batteryInt)
            NotificationDialogActivity.DialogBuilder(context)
                    .setStyle(106)
                    .setTitle(context.getString(R.string.battery_status_dialog_title))
                    .setContent(context.getString(R.string.battery_status_dialog_content,"${batteryInt}%").toHtmlText())
                    .setIconRes(R.drawable.ic_low_battery_icon)
                    .setPositiveText(context.getString(R.string.battery_status_dialog_cta))
                    .setCallback(
                            BatteryButtonListener(context)
                    )
                    .show()
            // Stores today's date so this type is not offered again until the date changes.
            recordShown(typeToShow)
        } else if (typeToShow == cleanJunkType) {

            var cacheJunk = JunkSizeCache.getInstance().getJunkSize(1)
            // Cached sizes smaller than 166 are raised to 166 before formatting.
            var junkSize = if (cacheJunk < 166) 166L else cacheJunk
            val junkList = arrayOf("", "")
            // The two slots of junkList are then joined into the content string.
            ByteFormatUtils.splitSizeParts(junkSize, junkList)
            NotificationDialogActivity.DialogBuilder(context)
                    .setStyle(106)
                    .setTitle(context.getString(R.string.clean_junk_dialog_title, "$intervalCleanDay").toHtmlText())
                    .setContent(context.getString(R.string.clean_junk_dialog_content, "$intervalCleanDay", "${junkList[0]}${junkList[1]}").toHtmlText())
                    .setPositiveText(context.getString(R.string.clean_junk_dialog_cta))
                    .setIconRes(R.drawable.uninstall_app_dialog_icon)
                    .setCallback(CleanJunkButtonListener(context))
                    .show()
            recordShown(typeToShow)
        }
    }

    /**
     * Random().nextInt throws on an empty list. onReceive returns before calling this when there
     * are no candidates.
     */
    private fun <T> pickRandom(list: ArrayList<T>): T {
        var index = Random().nextInt(list.size);
        return list[index];
    }

    /**
     * Repeats the inline eligibility check as one helper. The cast requires type to be an Int, and
     * the date is read and logged before condition() is evaluated.
     */
    private fun <T> addIfEligible(list: ArrayList<T>, type: T, condition: () -> Boolean) {
        val lastDate = getLastShownValue(type as Int)
        Logger.forTag("DailyDialog").error("===type = %d,  last date =  %s , cur date =  %s", type, lastDate, TimeUtils.getTodayDate())
        if (condition() && (lastDate == "default" || lastDate != TimeUtils.getTodayDate())) {
            Logger.forTag("DailyDialog").warn("===type = %d add ", type)
            list.add(type)
        }
    }

    /**
     * Maps a type to its date preference. "default" means it was never shown or the type is
     * unknown.
     */
    private fun getLastShownValue(type: Int): String {
        if (type == cleanJunkType) {
            return PreferenceHelper.get("last_show_clean_junk_dialog_notify", "default") as String
        } else if (type == batteryType) {
            return PreferenceHelper.get("last_show_battery_dialog_notify", "default") as String
        }
        return "default"
    }

    private fun recordShown(type: Int) {
        if (type == cleanJunkType) {
            PreferenceHelper.put("last_show_clean_junk_dialog_notify", TimeUtils.getTodayDate())
        } else if (type == batteryType) {
            PreferenceHelper.put("last_show_battery_dialog_notify", TimeUtils.getTodayDate())
        }
    }

    /**
     * Passing a null receiver returns the last sticky ACTION_BATTERY_CHANGED intent without
     * registering anything.
     */
    private fun getBatteryStatusIntent(): Intent {
        val ifilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        val batteryStatus = MyApplication.getAppContext().registerReceiver(null, ifilter);
        return batteryStatus
    }

    // Return float representation of battery level.
    fun getBatteryLevel(): Float {
        val batteryStatus = getBatteryStatusIntent()
        val scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
        // A scale of 0 returns 0.6, which is above the 30% threshold and so adds no battery
        // candidate. If both extras are missing, -1 / -1.0 gives 1.0.
        if (scale == 0) {
            return 0.6f
        }
        val level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        return level / (scale * 1.0f)
    }

    /**
     * The single-argument Html.fromHtml lets the string resources carry markup such as bold text.
     */
    private fun String.toHtmlText(): CharSequence = Html.fromHtml(this)
}
