/*
 * Holds scan findings in three VirusInfoList categories (vulnerabilities, privacy, threats)
 * together with an overall danger, warning or safe state. Items enter through addVirusInfo, which
 * may raise the state from the item's risk flags and then sends the item to a list by its type.
 * Removal and lookup search the lists in a fixed order and stop at the first match. refreshState
 * instead rebuilds the state from the list sizes, and updateBadge stores the total item count
 * through PreferenceHelper.
 */
package com.jalvavo.newcleaner.ViewMode

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import android.content.Context

import com.jalvavo.basemodule.log.LogUtils
import com.jalvavo.newcleaner.data.VirusInfo
import com.jalvavo.newcleaner.data.VirusInfoDao
import com.jalvavo.newcleaner.util.PreferenceHelper

class VirusStateMode(application: Application) : AndroidViewModel(application){

    companion object {
        val STATE_DANGER = 0
        val STATE_WARNING = 1
        val STATE_SAFE = 2
    }
    var virusInfoStore: VirusInfoDao = VirusInfoDao(application as Context)
    private var vulnerabilityList: VirusInfoList = VirusInfoList()//漏洞
    private var privacyList: VirusInfoList = VirusInfoList()// 隐私
    private var threatList: VirusInfoList = VirusInfoList()// 威胁
    /**
     * Starts at STATE_SAFE; addVirusInfo only raises the state, and refreshState is what can lower
     * it again.
     */
    var stateLiveData: MutableLiveData<Int> = MutableLiveData()

      init {
          LogUtils.e2("jdoe","VirusStateMode::class : " +  this.toString())
          stateLiveData.value = STATE_SAFE
      }

    /**
     * Searches vulnerabilities, then threats, then privacy, and removes only the first match. The
     * same key in a second list stays there.
     */
    fun removeByKey(key: String) {
        var removeByKey = vulnerabilityList.removeByKey(key)
        if(null != removeByKey){
            LogUtils.e2("rroe","remove : " + key)
            return
        }
        removeByKey = threatList.removeByKey(key)
        if(null != removeByKey){
            LogUtils.e2("rroe","remove : " + key)
            return
        }
        removeByKey = privacyList.removeByKey(key)
        if(null != removeByKey){
            LogUtils.e2("rroe","remove : " + key)
            return
        }
    }

    /**
     * Searches in the same order as removeByKey and returns the first entry whose package name
     * matches without regard to case.
     */
    fun findVirusInfo(key: String): VirusInfo? {
        var info = vulnerabilityList.findByKey(key)
        if(null != info){
            return info
        }
        info = threatList.findByKey(key)
        if(null != info){
            return info
        }
        info = privacyList.findByKey(key)
        if(null != info){
            return info
        }
        return null
    }

    fun observeVulnerabilities(owner:LifecycleOwner,observer:Observer<MutableList<VirusInfo>>){
        vulnerabilityList.liveData.observe(owner,observer)
    }

    fun observePrivacy(owner:LifecycleOwner,observer:Observer<MutableList<VirusInfo>>){
        privacyList.liveData.observe(owner,observer)
    }

    fun observeThreats(owner:LifecycleOwner,observer:Observer<MutableList<VirusInfo>>){
        threatList.liveData.observe(owner,observer)
    }

    fun updateBadge(){
        // The badge count is the sum over all three lists, for example 1 + 2 + 0 = 3.
        PreferenceHelper.setVirusNum(countVulnerabilities() + countPrivacy() + countThreats())
    }

    fun countVulnerabilities():Int{
        // These counts and getters rely on the empty list each VirusInfoList sets at construction.
        return vulnerabilityList.liveData.value!!.size
    }
    fun countPrivacy():Int{
        return privacyList.liveData.value!!.size
    }
    fun countThreats():Int{
        return threatList.liveData.value!!.size
    }
    fun getVulnerabilities() : List<VirusInfo> {
        // Returns the list held in liveData itself, so later adds and removes show up in it.
        return vulnerabilityList.liveData.value!!
    }
    fun getPrivacyItems() : List<VirusInfo> {
        return privacyList.liveData.value!!
    }

    fun getThreats() : List<VirusInfo> {
        return threatList.liveData.value!!
    }

    fun addVirusInfo(virusInfo: VirusInfo?) {
        if(null != virusInfo && !virusInfo.isUnsupported){
            val integer = stateLiveData.value
            // A high-risk item moves the state to DANGER from any other state. A low-risk item
            // moves SAFE to WARNING but leaves WARNING and DANGER unchanged.
            if(virusInfo.isHighRisk && (integer == null || integer != STATE_DANGER)){
                stateLiveData.postValue(STATE_DANGER)
            } else if(virusInfo.isLowRisk){
                if(integer != null && integer == STATE_SAFE){
                    stateLiveData.postValue(STATE_WARNING)
                }
            }
             // An item whose type matches none of the three is not stored, even though a state
             // change above may already have been posted.
             when(virusInfo.type){
                 VirusInfo.factory.threatType() -> addThreat(virusInfo)
                 VirusInfo.factory.vulnerabilityType() -> addVulnerability(virusInfo)
                 VirusInfo.factory.privacyType() -> addPrivacy(virusInfo)
             }
        }
    }

     /**
      * Same as removeByKey but checks privacy before threats, and it does not log.
      */
     fun removeThread(key:String){
        var removeByKey = vulnerabilityList.removeByKey(key)
        if(null == removeByKey){
            removeByKey = privacyList.removeByKey(key)
            if(null == removeByKey){
                threatList.removeByKey(key)
            }
        }
    }

     fun addVulnerability(info: VirusInfo){
         vulnerabilityList.addVirusInfo(info)
    }

     fun addThreat(info: VirusInfo) {
         threatList.addVirusInfo(info)
         LogUtils.e2("jdoe", "threats : " + info.packageName)
    }

     fun addPrivacy(info: VirusInfo) {
         privacyList.addVirusInfo(info)
    }


    fun refreshState() {
        // Any vulnerability means DANGER; otherwise any threat or privacy item means WARNING, else
        // SAFE. For example, 0, 1 and 2 items give totalNum 3 and WARNING.
        var size = vulnerabilityList.liveData.value!!.size
        var size1 = threatList.liveData.value!!.size
        val size2 = privacyList.liveData.value!!.size
        val totalNum = size1 + size2
            var state = if (size > 0) {
                STATE_DANGER
            } else if (totalNum > 0) {
                STATE_WARNING
            } else {
                STATE_SAFE
            }
        val integer = stateLiveData.value

        if (integer == null || state != integer) {
            // Uses setValue, unlike addVirusInfo's postValue, so this must run on the main thread.
            // The state is written only when it differs from the current one.
            stateLiveData.value = state
        }
    }

    override fun onCleared() {
        super.onCleared()
    }

}
