package com.jalvavo.newcleaner.ViewMode

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import com.jalvavo.newcleaner.MyApplication
import com.jalvavo.newcleaner.data.VirusInfo
import com.jalvavo.newcleaner.data.VirusInfoDao

class IgnoreListMode(application: Application) : AndroidViewModel(application) {
    var repository = VirusInfoDao(MyApplication.getCurrentInstance())
    var ignoreListLiveData = MutableLiveData<MutableList<VirusInfo>>()

    init {
        ignoreListLiveData.value = ArrayList()
    }

    fun reloadIgnoreList() {
        var list = repository.queryIgnoreList()
        // Query results replace the list already held, so a recreated screen shows each row once,
        // and that same list is handed back to ignoreListLiveData.
        ignoreListLiveData.value?.clear()
        ignoreListLiveData.value?.addAll(list)
        ignoreListLiveData.value = ignoreListLiveData.value
    }
}
