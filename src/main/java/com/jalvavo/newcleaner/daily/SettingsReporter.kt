/*
 * Logs the on/off state of several feature settings as 1/0 analytics events under "Settings", at
 * most once every 12 hours, whenever the registry dispatches it. Each flag is read from
 * preferences with its own default, and app lock is reported by whether a password is set. The
 * report time is saved only after every event has been logged.
 */
package com.jalvavo.newcleaner.daily

import com.jalvavo.basemodule.stat.EventLogger
import com.jalvavo.newcleaner.MyApplication
import com.jalvavo.newcleaner.applock.AppLockHelper
import com.jalvavo.newcleaner.util.PreferenceHelper

class SettingsReporter: BaseTclReceiver(){
    override fun onReceive() {
        reportSettings()
    }

    fun reportSettings() {
        val now = System.currentTimeMillis()
        val settingsEventTime = PreferenceHelper.getSettingsEventTime()
        // 12 h is 43,200,000 ms. Example: last report at 8:00 and now 19:00 gives 11 h, so nothing
        // is logged.
        if(now - settingsEventTime >= 12 * 3600 * 1000){
            // The default is true, so the notification bar counts as enabled when it has never
            // been set. The other flags default to false.
            val nofifyBarEnable = PreferenceHelper.get("notification_toolbar_enable", true) as Boolean
            if(nofifyBarEnable){
                EventLogger.logEvent("Settings","NotificationBar", 1)
            }else{
                EventLogger.logEvent("Settings","NotificationBar",0)
            }
            val realTimeEnable = PreferenceHelper.get("real_time_protect_enable", false) as Boolean
            if(realTimeEnable){
                EventLogger.logEvent("Settings","RealTime", 1)
            }else{
                EventLogger.logEvent("Settings","RealTime",0)
            }
            val smartLockerEnable = PreferenceHelper.get("smart_lock_enable", false) as Boolean
            if(smartLockerEnable){
                EventLogger.logEvent("Settings","SmartLocker", 1)
            }else{
                EventLogger.logEvent("Settings","SmartLocker",0)
            }

            val autoBootEnable = PreferenceHelper.get("automatically_boost_enable", false) as Boolean
            if(autoBootEnable){
                EventLogger.logEvent("Settings","AutoBoost", 1)
            }else{
                EventLogger.logEvent("Settings","AutoBoost",0)
            }

            val notificationCleanerEnable = PreferenceHelper.get("notification_cleaner_enable", false) as Boolean
            if(notificationCleanerEnable){
                EventLogger.logEvent("Settings","NotificationCleaner", 1)
            }else{
                EventLogger.logEvent("Settings","NotificationCleaner",0)
            }

            if(AppLockHelper.isPasswordSet(MyApplication.getAppContext())){
                EventLogger.logEvent("Settings","APPLock", 1)
            }else{
                EventLogger.logEvent("Settings","APPLock",0)
            }
            // Saved last, so if a logEvent call throws, the time is not stored and the next run
            // reports again.
            PreferenceHelper.setSettingsEventTime()
        }
    }
}
