/*
 * Wraps one shared remote config instance held in the companion. refreshIfExpired compares the
 * current time with the timestamp in LockPreferences and, once more than two hours have passed,
 * sends a request with FetchAndSaveListener attached. When task.b() is true, that listener calls
 * remoteConfig.b(), reloads ad ids for the saved media source, logs three thresholds and saves the
 * request time. fetchWithCallback follows the same path but runs a caller's action instead of
 * saving the time. The typed getters read keys straight from the instance, and RemoteConfigKeys
 * names the threshold keys.
 */
package com.jalvavo.newcleaner.remoteconfig

import android.content.Context
import android.content.Intent

import com.jalvavo.basemodule.log.Logger
import com.jalvavo.newcleaner.R
import com.jalvavo.newcleaner.adsdk.loader.AdKey
import com.jalvavo.newcleaner.applock.library.window.LockPreferences
import com.jalvavo.newcleaner.notification.NotificationController
import com.jalvavo.newcleaner.notification.NotificationService
import com.jalvavo.newcleaner.util.PreferenceHelper
import com.google.android.gms.g.b_2
import com.google.android.gms.g.g
import com.google.firebase.i.a_2
import com.google.firebase.i.f

/**
 * Reads config values from Firebase Remote Config.
 */
class UltraRemoteConfigHelper {

    companion object {

        val logTag = "UltraRemoteConfigHelper"
        /**
         * Created once when the companion first loads, and shared by every getter and both
         * listeners.
         */
        val remoteConfig = a_2.a()

        val cacheExpirationMillis: Long = 7200000

        /**
         * Fetches fresh values when the last successful fetch is older than
         * [cacheExpirationMillis], then starts the notification service.
         */
        fun refreshIfExpired(context: Context) {
            try {
                val now = System.currentTimeMillis()
                val preferences = LockPreferences.getInstance(context)
                val last = preferences.uiProcessRemoteConfigTime

                // The comparison is strictly greater: a time saved 7,200,000 ms ago skips the
                // request, while one saved 7,200,001 ms ago sends it.
                if (now - last > cacheExpirationMillis) {
                    // The time captured before the request is what the listener later saves, so
                    // the next two-hour window counts from the request's start.
                    remoteConfig.a(0L)
                            .a(FetchAndSaveListener(now, context))
                }

                // Runs on every call, whether or not a request went out and without waiting for
                // the listener; an exception earlier in the block skips it, since the catch drops
                // all errors.
                val intent = Intent(context, NotificationService::class.java)
                intent.putExtra(NotificationController.typeKey, NotificationController.adCode)
                context.startService(intent)

            } catch (e: Exception) {
            }
        }

        fun getString(key: String) = remoteConfig.c(key)

        /** The ad-id JSON (placement name to unit id) kept under the install source's key. */
        fun fetchAdIdJson(source: String): String = getString(source)
        fun getBoolean(key: String) = remoteConfig.d(key)
        fun getLong(key: String) = remoteConfig.a(key)
        fun getDouble(key: String) = remoteConfig.e(key)
        fun getBytes(key: String) = remoteConfig.b(key)

        /**
         * Unlike refreshIfExpired, this neither reads nor updates the stored timestamp, and the
         * caller picks the expiration.
         */
        fun fetchWithCallback(cacheExpiration: Long, action: () -> Unit) {
            remoteConfig.a(cacheExpiration)
                    .a(FetchListener(action))
        }

        fun applyDefaults() {
            val configSetting = f.a_2()
                    .a(false)
                    .a()
            remoteConfig.a(configSetting)
            remoteConfig.a(R.xml.remote_config_default)
        }

        /** Activates fetched values and stores the fetch time on success. */
        private class FetchAndSaveListener(private val time: Long,private val context: Context) : b_2<Void> {
            override fun a(task: g<Void>) {
                if (task.b()) {
                    remoteConfig.b()

                    // The cast throws if the stored value is not a String, and that throw happens
                    // in the listener, outside refreshIfExpired's try.
                    val source = PreferenceHelper.get("agency_media_source", "") as String
                    AdKey.loadAdIds(source,true)

                    Logger.forTag(logTag).debug("Fetch Remote Config Succeeded")
                    Logger.forTag(logTag).warn("new size = %d", getLong(RemoteConfigKeys.junkSizeMbKey))
                    Logger.forTag(logTag).warn("NO_RESULT_PRE_IAD_COUNT size = %d", getLong(RemoteConfigKeys.preIadResultsAfterKey))
                    Logger.forTag(logTag).warn("NO_RESULT_POST_IAD_COUNT size = %d", getLong(RemoteConfigKeys.postIadResultsAfterKey))

                    val preferences = LockPreferences.getInstance(context)
                    // Saved only on this branch, so when task.b() is false the old time stays and
                    // the next refreshIfExpired call sends a request again.
                    preferences.uiProcessRemoteConfigTime = time
                } else {
                    Logger.forTag(logTag).error("Fetch Remote Config Failed")
                }


            }
        }

        /** Activates fetched values and runs the given action on success. */
        private class FetchListener(private val action: () -> Unit) : b_2<Void> {
            /**
             * Takes the same steps as FetchAndSaveListener, but action runs last and only when
             * task.b() is true; nothing is stored.
             */
            override fun a(task: g<Void>) {
                if (task.b()) {
                    remoteConfig.b()

                    val source = PreferenceHelper.get("agency_media_source", "") as String
                    AdKey.loadAdIds(source,true)

                    Logger.forTag(logTag).debug("Fetch Remote Config Succeeded")
                    Logger.forTag(logTag).warn("new size = %d", getLong(RemoteConfigKeys.junkSizeMbKey))
                    Logger.forTag(logTag).warn("NO_RESULT_PRE_IAD_COUNT size = %d", getLong(RemoteConfigKeys.preIadResultsAfterKey))
                    Logger.forTag(logTag).warn("NO_RESULT_POST_IAD_COUNT size = %d", getLong(RemoteConfigKeys.postIadResultsAfterKey))
                    action()
                } else {
                    Logger.forTag(logTag).error("Fetch Remote Config Failed")
                }


            }
        }

    }

    object RemoteConfigKeys {
        val junkSizeMbKey = "thr_notify_junk_size_mb"
        val junkPercentageKey = "thr_notify_junk_percentage"
        val cpuTempKey = "thr_notify_cpu_temp_c"
        val memoryPercentageKey = "thr_notify_memory_percentage"
        val runningAppsKey = "thr_notify_running_apps"
        val preIadResultsAfterKey = "adc_iad_pre_results_after"
        val postIadResultsAfterKey = "adc_iad_posts_results_after"
        val resultPageHeadClickKey = "result_page_head_click"
    }

}
