package com.jalvavo.newcleaner.ViewMode

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.o
import com.jalvavo.newcleaner.MyApplication
import com.jalvavo.newcleaner.data.VirusInfo
import com.jalvavo.newcleaner.data.VirusInfoDao

class IgnoreListMode(application: Application) : AndroidViewModel(application) {
    var repository = VirusInfoDao(MyApplication.getCurrentInstance())
    var ignoreListLiveData = o<MutableList<VirusInfo>>()

    init {
        ignoreListLiveData.b(ArrayList())
    }

    fun reloadIgnoreList() {
        var list = repository.queryIgnoreList()
        // Query results are appended to the list already held, not swapped in, and that same list
        // is handed back to ignoreListLiveData.
        ignoreListLiveData.b()?.addAll(list)
        ignoreListLiveData.a(ignoreListLiveData.b())
    }
}
