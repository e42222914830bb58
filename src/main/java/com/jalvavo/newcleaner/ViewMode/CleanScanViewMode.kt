/*
 * Scans for junk in six categories, starts cleaning, and reports progress through LiveData. scan()
 * rebuilds the groups and then starts a new JunkCacheScanner on them. That scanner calls back
 * through CacheScanCallback with the current path, the running size, per-category sizes and the
 * final item list, and the item list fills the groups from which totalSize is summed. clean()
 * needs a prior scan, because it dereferences cleanManager with !!. onCleared destroys the scanner
 * and drops its reference.
 */
package com.jalvavo.newcleaner.ViewMode

import android.app.Application
import android.arch.lifecycle.MutableLiveData
import com.jalvavo.basemodule.log.Logger
import com.jalvavo.newcleaner.junk.scan.CacheScanCallback
import com.jalvavo.newcleaner.junk.scan.CacheScanController
import com.jalvavo.newcleaner.junk.scan.JunkCacheScanner
import com.jalvavo.newcleaner.junk.scan.JunkConfig
import com.jalvavo.newcleaner.junk.engine.bean.CacheConfig
import com.jalvavo.newcleaner.junk.engine.bean.JunkCategory
import com.jalvavo.newcleaner.junk.engine.bean.JunkGroup
import com.jalvavo.newcleaner.junk.engine.bean.JunkScanItem
import java.util.Collections

class CleanScanViewMode(application: Application): CleanOrVirusScanBaseViewMode(application),CacheScanCallback{

    var cleanManager: CacheScanController?= null
    var junkGroups: MutableList<JunkGroup>? = null
    /**
     * Running sum of the sizes reported for flags 0 to 3. initJunkGroups resets it to 0.
     */
    var cacheSize = 0L
    /**
     * The sum of child sizes across all groups. updateTotalSize recomputes it, and onCleanStart
     * and noNeedToClean read it.
     */
    private var totalSize = 0L

    /**
     * 保留的垃圾大小，保留一定数量的垃圾时，无需清理
     */
    var reservedSize = 0L

    var totalSizeLiveData = MutableLiveData<Long>()
    var scannedSizeLiveData = MutableLiveData<Long>()
    var currentItemLiveData = MutableLiveData<String>()
    var systemCacheLiveData = MutableLiveData<Long>()
    var appCacheLiveData = MutableLiveData<Long>()
    var memoryCacheLiveData = MutableLiveData<Long>()

    val finishLiveData = MutableLiveData<Any>()


    override fun scan() {
        initJunkGroups()
        startScan()
    }

    override fun clean() {
       // Throws NullPointerException if called before scan() or after onCleared has set
       // cleanManager to null.
       cleanManager!!.startClean()
    }

    override fun onCleared() {
        cleanManager?.destroy()
        cleanManager = null
        super.onCleared()
    }

    /**
     * The flags 0–5 assigned here must match the cases handled in onItemScanFinish. The list is
     * synchronized because it is shared with JunkCacheScanner.
     */
    fun initJunkGroups() {
        // 新建6个分组
        junkGroups = Collections.synchronizedList(java.util.ArrayList())

        val cacheTypes = java.util.ArrayList<JunkCategory>()
        cacheTypes.add(JunkCategory("应用缓存", 0, 0))
        cacheTypes.add(JunkCategory("卸载残留", 0, 1))
        cacheTypes.add(JunkCategory("广告垃圾", 0, 2))
        cacheTypes.add(JunkCategory("无用安装包", 0, 3))
        cacheTypes.add(JunkCategory("系统缓存", 0, 4))
        cacheTypes.add(JunkCategory("内存缓存", 0, 5))

        for (type in cacheTypes) {
            val junkGroup = JunkGroup()
            junkGroup.name = type.name
            junkGroup.size = type.size
            junkGroup.desc = ""
            // Flag and type both come from the category's flag, which is how the values in
            // onItemScanFinish map back to these groups.
            junkGroup.flag = type.flag
            junkGroup.type = type.flag
            junkGroups!!.add(junkGroup)
        }

        cacheSize = 0
    }

    fun startScan() {
        if (cleanManager != null) {
            cleanManager!!.destroy()
        }
        // The new scanner receives the list that initJunkGroups just rebuilt, so scan() must call
        // that method first.
        cleanManager = JunkCacheScanner(junkGroups)
        cleanManager!!.setCallback(this)
        // All six scan kinds are enabled, matching the six groups created for flags 0 to 5.
        val config = CacheConfig()
        config.setScanAppCache(true)
        config.setScanLeftover(true)
        config.setScanAdJunk(true)
        config.setScanApk(true)
        config.setScanSystemCache(true)
        config.setScanMemoryCache(true)
        cleanManager!!.setConfig(config)
        cleanManager!!.startScan()

    }



    override fun onScanPath(path: String?) {
        currentItemLiveData.setValue(path)
    }

    override fun onScanFinish(b: Boolean, items: MutableList<JunkScanItem>?, iAppSize: Long, iCacheSize: Long, iAdCacheSize: Long) {
        scannedSizeLiveData.setValue(iAppSize)
        // Fills the groups from the scanned items before the total is recomputed from the groups'
        // children.
        JunkConfig.fillGroups(items, junkGroups)

        updateTotalSize()
    }


    fun updateTotalSize() {
        // Reset before summing so that repeated calls do not accumulate; for example, children of
        // sizes 200 and 300 give a total of 500.
        totalSize = 0
        for (group in junkGroups!!) {
            val children = group.children
            for (childInfo in children) {
                totalSize += childInfo.size
            }
        }
        totalSizeLiveData.setValue(totalSize)
    }

    override fun onScanSizeChanged(size: Long) {
        scannedSizeLiveData.setValue(size)
    }

    override fun onItemScanFinish(iFlag: Int, iSize: Long) {
        Logger.debug("CleanScanViewMode","onItemScanFinish------flag="+iFlag+",size="+iSize)
        // Flags 0 to 3 add into a single app-cache figure, whereas flags 4 and 5 replace their
        // value. For example, flag 0 reporting 100 and then flag 2 reporting 50 publishes 150. Any
        // other flag is ignored.
        when(iFlag){
            // 应用缓存、卸载残留、广告垃圾、无用安装包
            0, 1, 2, 3 -> {
                cacheSize += iSize
                appCacheLiveData.setValue(cacheSize)
            }
            // 系统缓存
            4 -> systemCacheLiveData.setValue(iSize)
            // 内存缓存
            5 -> memoryCacheLiveData.setValue(iSize)
        }
    }

    override fun onCleanStart() {
        Logger.debug("CleanScanViewMode","--onCleanStart---")
        // When nothing is worth cleaning, only the clean time is saved. The cast holds because
        // startScan always creates a JunkCacheScanner.
        if (noNeedToClean() || totalSize <= 0 || junkGroups!!.isEmpty()) {
            (cleanManager as JunkCacheScanner).saveCleanTime()
        }
    }

    override fun onCleanFinish(size: Long) {
        // Only the event matters here; the empty string carries no data.
        finishLiveData.setValue("")
    }
    override fun onScanStart() {

    }

    override fun onInCacheTime() {
        Logger.debug("CleanScanViewMode","--onInCacheTime---")
        // Publishes the total from whatever the groups currently hold, without new scan items.
        updateTotalSize()
    }

    override fun onResult(result: Int) {

    }

    override fun onNeedNotClean() {
        updateTotalSize()
        Logger.debug("CleanScanViewMode","--onNeedNotClean---")
    }


    private fun noNeedToClean(): Boolean {
        // True when the total minus the reserved size is at most 100; for example, a total of 1000
        // with 950 reserved leaves 50. Otherwise it is true only when every group is marked
        // cleaned, and an empty group list also yields true.
        if (totalSize - reservedSize <= 100) {
            return true
        }
        val size = junkGroups!!.size
        for (i in 0 until size) {
            if (!junkGroups!![i].cleaned) {
                return false
            }
        }
        return true
    }
}
