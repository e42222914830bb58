/*
 * Models one scan finding or suggestion and performs its fix. fromScanInfo builds an uninstall
 * finding from a ScanInfo, and performAction branches on type: levelLow starts the system
 * uninstall through the fragment tagged AntivirusResultFragment, levelMedium opens app lock or
 * enables real-time protection, and levelHigh calls VirusEngine's clip, history or search clearing
 * methods. postCallback runs the stored callback on the main looper. The medium and high paths
 * post it at once, but after an uninstall posting is left to a later notifyCallback.
 */
package com.jalvavo.newcleaner.data

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.support.v4.app.FragmentActivity

import com.jalvavo.newcleaner.MyApplication
import com.jalvavo.newcleaner.R
import com.jalvavo.newcleaner.applock.AppLockHelper
import com.jalvavo.newcleaner.applock.common.analytics.AnalyticsSource
import com.jalvavo.newcleaner.util.PreferenceHelper
import com.jalvavo.newcleaner.virusengine.VirusEngine
import com.jalvavo.newcleaner.virusengine.entry.ScanInfo

import de.greenrobot.event.EventBus

class VirusInfo {

    /**
     * Chooses the performAction branch by matching levelLow, levelMedium or levelHigh (0, 1, 2);
     * any other value does nothing, not even posting the callback.
     */
    var type: Int = 0
    var state: Int = 0
    /**
     * Independent of type: 0 or 1 counts as low risk, 2 as high and -10001 as unsupported; a value
     * such as 3 makes all three flags false.
     */
    var riskLevel: Int = 0
    var riskType: String? = null
    var riskName: String? = null
    var riskDescription: String? = null
    var detailDescription: String? = null
    var appName: String? = null
    var packageName: String? = null
    var isIgnored = false
    var realPath: String? = null
    var displayOrder: Int = 0

    var callback: Runnable? = null

    val isLowRisk: Boolean
        get() = riskLevel == 0 || riskLevel == 1

    val isHighRisk: Boolean
        get() = riskLevel == 2

    val isUnsupported: Boolean
        get() = riskLevel == -10001


    /**
     * Only the five special keys map to a drawable, and any real package name yields -1; a null
     * packageName throws, since each branch uses !!.
     */
    val iconResource: Int
        get() = when {
            packageName!! == "applock_no_use" -> R.drawable.ic_applock_white
            packageName!! == "real_time_no_use" -> R.drawable.ic_real_time_icon
            packageName!! == searchHistoryKey -> R.drawable.ic_search_history_icon
            packageName!! == browserHistoryKey -> R.drawable.ic_browsing_history_icon
            packageName!! == clipKey -> R.drawable.ic_clipboard_icon
            else -> -1
        }

    fun performAction(trueActivity: Activity, callback: Runnable?) {
        this.callback = callback
        if (type == levelLow) {
            PreferenceHelper.put("last_vrirus_package_name", this.packageName)
            val intent = Intent(Intent.ACTION_DELETE)
            intent.data = Uri.parse("package:" + packageName)
            // The uninstall result is delivered to the antivirus result fragment
            val fragment = (trueActivity as FragmentActivity).supportFragmentManager.findFragmentByTag("AntivirusResultFragment")
            // The activity must be a FragmentActivity or the cast throws, and if no fragment has
            // that tag the intent is never started.
            fragment?.startActivityForResult(intent, 10001)
        } else if (type == levelMedium) {
            // Only these two keys act; any other name goes straight to postCallback.
            if (packageName!! == "applock_no_use") {
                AppLockHelper.startLockActivity(trueActivity, AnalyticsSource.MAIN)
            } else if (packageName!! == "real_time_no_use") {
                PreferenceHelper.put("real_time_protect_enable", true)
                val event = PackageEvent()
                event.packageName = packageName
                EventBus.getDefault().post(event)
            }
            postCallback()
        } else if (type == levelHigh) {
            // The event goes out before any data is cleared and carries the item's key as its
            // package name.
            val event = PackageEvent()
            event.packageName = packageName
            EventBus.getDefault().post(event)
            // There is no else branch, so a name other than the three keys only posts the event
            // and the callback.
            when {
                packageName!! == clipKey -> VirusEngine.open(trueActivity.applicationContext, null).clearPrivacyClip()
                packageName!! == browserHistoryKey -> VirusEngine.open(trueActivity.applicationContext, null).clearPrivacyHistory()
                packageName!! == searchHistoryKey -> VirusEngine.open(trueActivity.applicationContext, null).clearPrivacySearch()
            }
            postCallback()
        }
    }

    fun postCallback() {
        // A null callback does nothing; otherwise it is queued on the application's main looper,
        // so it runs on the main thread even when posted from elsewhere.
        callback?.let {
            Handler(MyApplication.getCurrentInstance().mainLooper).post(it)
        }
    }

    fun notifyCallback() {
        postCallback()
    }

    override fun toString(): String {
        return "VirusInfo{" +
                "type=" + type +
                ", state=" + state +
                ", riskLevel=" + riskLevel +
                ", riskType='" + riskType + '\''.toString() +
                ", riskName='" + riskName + '\''.toString() +
                ", riskDescription='" + riskDescription + '\''.toString() +
                ", detailDescription='" + detailDescription + '\''.toString() +
                ", appName='" + appName + '\''.toString() +
                ", packageName='" + packageName + '\''.toString() +
                ", isIgnored=" + isIgnored +
                ", realPath=" + realPath +
                '}'.toString()
    }

    object AppInfoType {
        val installedAppType = 0
        val riskItemType = 1
        val extraRiskType = 2
        fun appType() = installedAppType
        fun searchHistoryType() = searchHistoryKey
        fun browseHistoryType() = browserHistoryKey
        fun clipboardType() = clipKey
    }

    companion object factory {

        val clipKey = "key_clip"
        val browserHistoryKey = "brow_histroy"
        val searchHistoryKey = "search_histroy"
        val levelLow = 0
        val levelMedium = 1
        val levelHigh = 2
        fun clipboardKey() = clipKey
        fun historyKey() = browserHistoryKey
        fun searchKey() = searchHistoryKey
        /**
         * The level names double as kinds: vulnerability is 0 (the uninstall branch), threat is 1
         * and privacy is 2.
         */
        fun vulnerabilityType() = levelLow
        fun threatType() = levelMedium
        fun privacyType() = levelHigh

        /**
         * Always yields type levelLow, so performAction on the result takes the uninstall path;
         * realPath, displayOrder and callback keep their defaults.
         */
        fun fromScanInfo(info: ScanInfo): VirusInfo {
            val result = VirusInfo()
            result.type = levelLow
            result.appName = "default"
            result.packageName = info.packageName
            result.riskType = info.riskType
            result.riskLevel = info.riskLevel
            result.riskName = info.virusName
            result.riskDescription = info.suggest
            result.detailDescription = info.virusDescription
            result.state = info.state
            result.isIgnored = false
            return result
        }
    }
}
