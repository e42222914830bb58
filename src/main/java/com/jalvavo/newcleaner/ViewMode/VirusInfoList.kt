/*
 * Keeps an observable list of VirusInfo entries in which each package name appears at most once,
 * compared without regard to case. Adds and removes change the list held in liveData in place and
 * then post that same list. Readers of liveData.value therefore see the change at once, while
 * observers are notified later on the main thread.
 */
package com.jalvavo.newcleaner.ViewMode

import android.arch.lifecycle.MutableLiveData

import com.jalvavo.newcleaner.data.VirusInfo

class VirusInfoList {
    var liveData: MutableLiveData<MutableList<VirusInfo>> = MutableLiveData()

    init {
        // findByKey and VirusStateMode's counters dereference value with !!, so they rely on this
        // empty list.
        liveData.value = ArrayList<VirusInfo>()
    }

    fun addVirusInfo(virusInfo: VirusInfo) {
        // Adds only when no entry has the same package name, so a duplicate report is dropped
        // without error.
        var findByKey = findByKey(virusInfo.packageName)
        synchronized(this) {
            if (null == findByKey) {
                addToList(liveData, virusInfo)
            }
        }
    }

    fun removeVirusInfo(info: VirusInfo): VirusInfo? {
        val findByKey = findByKey(info.packageName)
        if(null != findByKey){
            synchronized(this) {
                removeFromList(liveData, findByKey)
            }
            return findByKey
        }
        return null
    }

    fun removeByKey(key: String):VirusInfo? {
        val findByKey = findByKey(key)
        if(null != findByKey){
            synchronized(this) {
                removeFromList(liveData, findByKey)
            }
            return findByKey
        }
        return null
    }

    @Synchronized
    fun clear(){
        var list = liveData.value
        // A null or already-empty list returns without posting, so observers get no extra
        // notification.
        if(null == list || list.isEmpty()){
            return
        }
        list.clear()

        liveData.postValue(list)
    }

    @Synchronized
    fun findByKey(s:String?): VirusInfo? {
        val list = liveData.value!!
        for(info in list) {
            if (info.packageName!!.equals(s!!,true)) {
                return info
            }
        }
        return null
    }
    private fun addToList(target: MutableLiveData<MutableList<VirusInfo>>, info: VirusInfo){
        val list = target.value
        list?.add(info)
        target.postValue(list)
    }

    private fun removeFromList(target: MutableLiveData<MutableList<VirusInfo>>, info: VirusInfo){
        val list = target.value
        list?.remove(info)
        target.postValue(list)
    }
}
