/*
 * Application class that stores itself as the global instance, then starts analytics, remote
 * configuration, notification, ad and attribution services in onCreate. Setup that differs per
 * process is chosen by the current process name. The main process starts the daemon, density setup
 * and the alarm, and one second later registers a screen on/off/unlock receiver; a ":service"
 * process only reloads the notification engine's package list. ConversionListener turns AppsFlyer
 * conversion data into a stored "agency_media_source" tag and, on first launch, three analytics
 * events.
 */
package com.jalvavo.newcleaner

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.provider.Settings
import android.support.multidex.MultiDexApplication
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.baron.MPSharedPreferences.e
import com.jalvavo.basemodule.log.LogUtils
import com.jalvavo.basemodule.log.Logger
import com.jalvavo.basemodule.stat.EventLogger
import com.jalvavo.basemodule.util.AppModeSwitch
import com.jalvavo.basemodule.util.SystemUtils
import com.jalvavo.newcleaner.adsdk.AdSdk
import com.jalvavo.newcleaner.adsdk.util.AdActivityTracker
import com.jalvavo.newcleaner.applock.AppLockHelper
import com.jalvavo.newcleaner.applock.daemon.DaemonStarter
import com.jalvavo.newcleaner.applock.library.lock.receiver.ScreenRecevier
import com.jalvavo.newcleaner.applock.utils.IconLoader
import com.jalvavo.newcleaner.boost.AppInitializer
import com.jalvavo.newcleaner.daily.AlarmHelper
import com.jalvavo.newcleaner.junk.strategy.SecularService
import com.jalvavo.newcleaner.notifyclean.NotifyCleanEngine
import com.jalvavo.newcleaner.notifyclean.util.AppUtils
import com.jalvavo.newcleaner.notifyclean.util.DensityUtil
import com.jalvavo.newcleaner.notifyclean.util.IconCache
import com.jalvavo.newcleaner.remoteconfig.UltraRemoteConfigHelper
import com.jalvavo.newcleaner.util.PreferenceHelper
import com.evdador.sdk.ADSDK
import io.fabric.sdk.android.d

public class MyApplication() : MultiDexApplication() {


    companion object {
        /**
         * Dev key passed to AppsFlyer registration in initAppsFlyer.
         */
        private val appsFlyerKey = "YOUR_APPSFLYER_DEV_KEY"

        /** The running application, set first thing in onCreate. */
        @JvmField
        var instance: MyApplication? = null

        private fun setCurrentInstance(application: MyApplication?) {
            instance = application
        }

        /*
         * The accessors below all throw NullPointerException if read before onCreate has called
         * setCurrentInstance.
         */
        fun getInstance(): MyApplication = instance!!

        fun getCurrentInstance(): MyApplication = instance!!

        val currentInstance: MyApplication
            /**
             * JvmName keeps this generated getter from clashing with getCurrentInstance for Java
             * callers.
             */
            @JvmName("currentInstanceValue") get() = instance!!

        /**
         * getContext, getAppContext and appContext all return the same application context of the
         * stored instance.
         */
        fun getContext(): Context = instance!!.applicationContext

        fun getAppContext(): Context = instance!!.applicationContext

        val appContext: Context
            /**
             * Renamed for the same reason as currentInstance: the default getter name would clash
             * with getAppContext.
             */
            @JvmName("appContextValue") get() = instance!!.applicationContext

        fun getAppsFlyerKey(): Context = instance!!.applicationContext
    }

    /**
     * Instance-level counterpart of the companion getContext, usable without the stored instance.
     */
    fun getContext(): Context = applicationContext

    override fun onCreate() {
        super.onCreate()
        d.a(this, com.crashlytics.android.b_2())
        // Everything after this line can use the companion accessors without hitting the null
        // instance.
        setCurrentInstance(this)

        e.a(this, "com.jalvavo.newcleaner.mpconfigprovider")
        EventLogger.initialize(this)
        AppInitializer.init(this)
        SecularService.start(-1)
        com.google.firebase.b_2.b(this)
        UltraRemoteConfigHelper.applyDefaults()

        // NotifyCleanEngine.init and IconCache.init below run in every process, whatever cpn is.
        val cpn = AppUtils.getCurrentProcessName()

        NotifyCleanEngine.init(this)
        IconCache.init(this)
        if (cpn == packageName) {
            DaemonStarter.startDaemon(this)
            DensityUtil.init(this)
            // The hourly alarm that runs the periodic tasks (daily notifications, dialogs, reports).
            AlarmHelper.getInstance(this)

            // Runs one second later on the main thread; the receiver is registered on the
            // application context and is never unregistered here.
            Handler().postDelayed(Runnable {
                val filter = IntentFilter(Intent.ACTION_SCREEN_ON)
                filter.addAction(Intent.ACTION_SCREEN_OFF)
                filter.priority = 1000
                filter.addAction(Intent.ACTION_USER_PRESENT)
                appContext.registerReceiver(ScreenRecevier(), filter)
            }, 1000)

        } else if (cpn.contains(":service")) {
            // Only processes whose name contains ":service" reach this; any other non-main process
            // takes neither branch.
            NotifyCleanEngine.getQueryInstance().reloadPkgs()
        }

        // Both lifecycle trackers, for ads and app lock, are registered in every process.
        registerActivityLifecycleCallbacks(AdActivityTracker())
        registerActivityLifecycleCallbacks(AppLockHelper.createLifecycleCallbacks())
        AdSdk.initialize(this)

        initAppsFlyer()
        val aDSDK = ADSDK.getInstance(this)
        aDSDK.init()

        // SystemUtils.getProcessName gives the main (UI) process as EMPTY.
        if (SystemUtils.EMPTY == SystemUtils.getProcessName(this)) {
            // Turns the mode switch off only in the main process; other processes leave it
            // unchanged.
            AppModeSwitch.setEnabled(false)
        }
    }

    /*
    * 初始化 APPsFlyer
    * */
    private fun initAppsFlyer() {
        val conversionListener = ConversionListener()

        // ANDROID_ID may come back null, in which case an empty string is passed on.
        var id = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID);
        AppsFlyerLib.c().e(id?:"");

        // Registers with the dev key and the listener that receives attribution callbacks.
        AppsFlyerLib.c().a(appsFlyerKey, conversionListener, this)
    }


    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // release image cache
        if (level >= TRIM_MEMORY_UI_HIDDEN) {
            IconLoader.getInstance().clear()
        }
    }

    /**
     * AppsFlyer callback; only the map-taking overload of a does any work, and the other three
     * bodies are empty.
     */
    class ConversionListener : AppsFlyerConversionListener {

        override fun a(conversionData: Map<String, String>?) {


            if(LogUtils.enabled) {
                for (attrName in conversionData!!.keys) {
                    Logger.d("AppsFlyerTest", "attribute: $attrName = " + conversionData[attrName])
                }
            }

            if(conversionData!=null){
                // Missing keys become "None".
                var agency = conversionData["agency"] ?: "None"
                var mediaSource = conversionData["media_source"] ?: "None"
                if(LogUtils.enabled) {
                    Logger.d("AppsFlyerTest" ,"agency=${agency}")
                    Logger.d("AppsFlyerTest" ,"media_source=${mediaSource}")
                }

                // Example: agency "None" and media source "my source" give "tc_None_my source",
                // and removing whitespace stores "tc_None_mysource".
                var location = "tc_" + agency + "_" + mediaSource
                location = location.replace("\\s+".toRegex(),"")
                PreferenceHelper.put("agency_media_source",location)

                // Compared as a string, so only the exact value "true" counts as a first launch.
                if("true" == conversionData["is_first_launch"]){
                    // One map is reused for all three events, with content overwritten between the
                    // calls.
                    val map = HashMap<String, String>()
                    // Unlike agency and mediaSource, af_status gets no "None" fallback.
                    map["content"] = conversionData["af_status"]!!
                    EventLogger.logEventWithParams("af_status", map)
                    map["content"] = agency
                    EventLogger.logEventWithParams("af_agency", map)
                    map["content"] = mediaSource
                    EventLogger.logEventWithParams("af_media_source", map)
                }


            }

        }

        override fun a(errorMessage: String?) {
        }

        override fun b(errorMessage: String?) {
        }

        override fun b(conversionData: Map<String, String>?) {
        }
    }
}
