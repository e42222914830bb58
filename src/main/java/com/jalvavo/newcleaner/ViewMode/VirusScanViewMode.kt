/*
 * Runs a quick scan through VirusEngine and turns its listener callbacks into entries in the
 * shared VirusStateMode, plus LiveData for the scan stage and progress. scan() opens the engine
 * with a ContextScanStrategy and registers this object as the IScanListener, so the on* methods
 * below are the engine's callbacks. App results, privacy findings and bug keys are each checked
 * against virusInfoStore, and anything that already has a stored record is not reported. stateMode
 * must be assigned before the first callback that reports an item, because each of those uses it
 * with !!.
 */
package com.jalvavo.newcleaner.ViewMode

import android.app.Application
import android.arch.lifecycle.MutableLiveData

import com.jalvavo.basemodule.log.LogUtils
import com.jalvavo.newcleaner.MyApplication
import com.jalvavo.newcleaner.R
import com.jalvavo.newcleaner.data.VirusInfo
import com.jalvavo.newcleaner.data.VirusInfoDao
import com.jalvavo.newcleaner.virusengine.VirusEngine
import com.jalvavo.newcleaner.virusengine.entry.BugInfo
import com.jalvavo.newcleaner.virusengine.entry.MemoryScanInfo
import com.jalvavo.newcleaner.virusengine.entry.PrivacyInfo
import com.jalvavo.newcleaner.virusengine.entry.ScanInfo
import com.jalvavo.newcleaner.virusengine.func_interface.IScanListener
import com.jalvavo.newcleaner.virusengine.schedule.ContextScanStrategy

class VirusScanViewMode(application: Application)
    : CleanOrVirusScanBaseViewMode(application),IScanListener {
    companion object {
        val TAG = "VirusScanViewMode"
        /**
         * Stages go to stateLiveData in the order START, PROGRESS_70, PROGRESS_90, FINISH; nothing
         * in this class posts IDLE.
         */
        val STATE_IDLE = 0
        val STATE_START = 1
        val STATE_PROGRESS_70 = 2
        val STATE_PROGRESS_90 = 3
        val STATE_FINISH = 4
    }

    var engine: VirusEngine? = null
    var stateMode: VirusStateMode? = null
    /**
     * Holds no value until onScanStart posts START, and the fake-progress steps check that value,
     * so they do nothing before the scan starts.
     */
    var stateLiveData: MutableLiveData<Int> = MutableLiveData()
    var progressLiveData: MutableLiveData<Float> = MutableLiveData()
    /**
     * Used to turn scanned package names into the installed app's label.
     */
    var packageManager = MyApplication.currentInstance.packageManager
    var virusInfoStore: VirusInfoDao = VirusInfoDao(MyApplication.currentInstance)


    override fun scan() {
        engine = VirusEngine.open(getApplication<Application>(), null)
        // The strategy must be set before startQuickScan; passing this makes the callbacks below
        // arrive for this scan.
        engine!!.setScanStrategy(ContextScanStrategy(getApplication<Application>())).startQuickScan(null, this)
    }

    override fun onScanStart(numeric: Int) {
        stateLiveData.postValue(STATE_START)
    }

    override fun onScanProgress(numeric: Int) {

    }

    /**
     * Called for each app result; a null info is ignored.
     */
    override fun onScanOneComplete(current: Int, info: ScanInfo?) {
        if (null != info) {
            // getPackageInfo throws NameNotFoundException if the package is no longer installed
            // when the callback arrives; such a package is skipped.
            val applicationInfo = try { packageManager.getPackageInfo(info.packageName, 0).applicationInfo } catch (e: android.content.pm.PackageManager.NameNotFoundException) { return }
            var appName: String = applicationInfo.loadLabel(packageManager).toString()
            // Unsupported results are dropped here, and VirusStateMode.addVirusInfo drops them
            // again.
            var virusInfo = VirusInfo.factory.fromScanInfo(info)
            if (!virusInfo.isUnsupported) {
                val record = virusInfoStore.findRecord(info.packageName)
                // A package with a stored record is not reported again, so only new findings reach
                // stateMode. New ones get the installed label as appName.
                if (null == record) {
                    virusInfo.appName = appName
                    stateMode!!.addVirusInfo(virusInfo)
                }
            }
            LogUtils.i(TAG, VirusInfo.factory.toString())
        }
    }

    override fun onScanFinish(resutList: MutableList<ScanInfo>?) {

    }

    override fun onError(error: String?) {

    }

    override fun onScanStop() {

    }

    /**
     * Every value goes to progressLiveData, and the stage advances at most one step per call. For
     * example, a call with 95 while the stage is START posts only PROGRESS_70 and returns. A later
     * call above 90 moves on to PROGRESS_90 once the posted value has reached stateLiveData,
     * because postValue takes effect later on the main thread.
     */
    override fun onFakeProgress(numeric: Float) {
        progressLiveData.postValue(numeric)
        if (numeric > 70) {
            var integer = stateLiveData.value
            if (null != integer && integer == STATE_START) {
                stateLiveData.postValue(STATE_PROGRESS_70)
                return
            }
        }
        if (numeric > 90) {
            var integer = stateLiveData.value
            if (null != integer && integer == STATE_PROGRESS_70) {
                stateLiveData.postValue(STATE_PROGRESS_90)
            }
        }
    }

    override fun onFakeScanFinish() {
        // FINISH is posted whatever stage the progress steps have reached.
        stateLiveData.postValue(STATE_FINISH)
    }

    override fun onFakeScanCancel() {

    }

    /**
     * Each privacy category yields at most one summary item, whatever the number of entries found.
     * The item's packageName is a fixed factory key, so a stored record under that key suppresses
     * the whole category.
     */
    override fun onPrivacyScanComplete(info: PrivacyInfo?) {
        LogUtils.e2("jdoe","privacy info : " + info)
        if (null == info) {
            return
        }
        // 隐私粘贴板
        var clipArrays = info.clipArrays
        // Clipboard contents become one privacy item with risk level 2 and display texts from
        // string resources.
        if (clipArrays.isNotEmpty()) {
           var record = virusInfoStore.findRecord(VirusInfo.factory.clipboardKey())
            if(null == record){
                var virusInfo = VirusInfo()
                virusInfo.packageName = (VirusInfo.factory.clipboardKey())
                virusInfo.type = (VirusInfo.factory.privacyType())
                virusInfo.riskLevel = (2)
                virusInfo.appName = (MyApplication.currentInstance.getString(R.string.virus_privacy_clip))
                virusInfo.detailDescription = (MyApplication.currentInstance.getString(R.string.virus_privacy_clip_des))
                stateMode!!.addVirusInfo(virusInfo)
            }
        }

        // 隐私浏览记录
        val historyArrays = info.historyArrays
        // Browsing history follows the same pattern, under the history key.
        if (historyArrays.isNotEmpty()) {
            var record = virusInfoStore.findRecord(VirusInfo.factory.historyKey())
            if (null == record) {
                var virusInfo = VirusInfo()
                virusInfo.packageName = (VirusInfo.factory.historyKey())
                virusInfo.riskLevel = (2)
                virusInfo.type = (VirusInfo.factory.privacyType())
                virusInfo.appName = (MyApplication.currentInstance.getString(R.string.virus_privacy_browse))
                virusInfo.detailDescription = (MyApplication.currentInstance.getString(R.string.virus_privacy_browse_des))
                stateMode!!.addVirusInfo(virusInfo)
            }
        }

        // 隐私搜索历史记录
        var searchArrays = info.searchArrays
        // Search history follows the same pattern, under the search key.
        if (searchArrays.isNotEmpty()) {
            var record = virusInfoStore.findRecord(VirusInfo.factory.searchKey())
            if (null == record) {
                var virusInfo = VirusInfo()
                virusInfo.packageName = (VirusInfo.factory.searchKey())
                virusInfo.riskLevel = (2)
                virusInfo.type = (VirusInfo.factory.privacyType())
                virusInfo.appName = (MyApplication.currentInstance.getString(R.string.virus_privacy_search))
                virusInfo.detailDescription = (MyApplication.currentInstance.getString(R.string.virus_privacy_search_des))
                stateMode!!.addVirusInfo(virusInfo)
            }
        }

    }

    override fun onBugScanComplete(info: BugInfo?) {
        // A null info reports nothing; otherwise each detail key becomes one threat item.
        if (null != info && info.details?.size?.compareTo(0)!! > 0) {
            for (key in info.details!!) {
                // createVirusInfo returns null for keys that have a stored record, and
                // stateMode.addVirusInfo ignores null, so those keys are skipped.
                stateMode!!.addVirusInfo(createVirusInfo(key))
            }
        }
    }

    override fun onMemoryScanComplete(info: MemoryScanInfo?) {

    }

    /** Fixes run item by item through VirusInfo.performAction; there is nothing to clean here. */
    override fun clean() {
    }
    /**
     * Builds a threat-type item with risk level 2 whose packageName is the key, or returns null
     * when virusInfoStore already holds a record for that key.
     */
    fun createVirusInfo(key: String):VirusInfo?{
        var record = virusInfoStore.findRecord(key)
        if(null == record){
            var virusInfo = VirusInfo()
            virusInfo.packageName = key
            virusInfo.type = (VirusInfo.factory.threatType())
            virusInfo.riskLevel = (2)
            // Only these two exact, case-sensitive keys get a display name and description; any
            // other key gets a VirusInfo without them.
            if(key.equals("real_time_no_use")){
                virusInfo.appName = (getApplication<MyApplication>().resources.getString(R.string.virus_threats_real_time))
                virusInfo.detailDescription = (getApplication<MyApplication>().resources.getString(R.string.virus_threats_real_time_des))
            } else if (key.equals("applock_no_use")) {
                virusInfo.appName = (getApplication<MyApplication>().getString(R.string.virus_threats_applock))
                virusInfo.detailDescription = (getApplication<MyApplication>().resources.getString(R.string.virus_threats_applock_des))
            }
            return virusInfo
        }
        return null
        }

}
