/*
 * Shows virus scan results and runs their pending actions one after another. The companion wraps
 * VirusInfo records in VirusAppItem rows and exposes the three view-type ids that newViewHolder
 * turns into app, title and safe holders. refreshItems copies the rows into items2 and starts
 * removeCurrentItem, whose callbacks keep the chain going; appInfo marks the record whose action
 * is in progress.
 */
package com.jalvavo.newcleaner.UI.adapter

import android.app.Activity
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import com.jalvavo.basemodule.adpater.AdapterItem
import com.jalvavo.basemodule.adpater.BaseRecyclerAdapter
import com.jalvavo.basemodule.adpater.BaseViewHolder
import com.jalvavo.newcleaner.R
import com.jalvavo.newcleaner.UI.adapter.item.VirusAppItem
import com.jalvavo.newcleaner.UI.adapter.viewholder.VirusAppViewHolder
import com.jalvavo.newcleaner.UI.adapter.viewholder.VirusSafeViewHolder
import com.jalvavo.newcleaner.UI.adapter.viewholder.VirusTitleViewHolder
import com.jalvavo.newcleaner.data.VirusInfo

class VirusResultAdapter(context:Activity, list: List<AdapterItem>) : BaseRecyclerAdapter(context, list) {

    companion object FACTORY {
        private val TYPE_APP = 1
        private val TYPE_TITLE = 2
        private val TYPE_SAFE = 3

        /**
         * Public read-only views of the private ids; infoItemType, headerItemType and cardItemType
         * below return the same three values.
         */
        val typeApp: Int
            get() = TYPE_APP

        val typeTitle: Int
            get() = TYPE_TITLE

        val typeSafe: Int
            get() = TYPE_SAFE

        fun infoItemType() = typeApp
        fun headerItemType() = typeTitle
        fun cardItemType() = typeSafe

        /**
         * Each of the three handled info types yields a VirusAppItem carrying info; any other type
         * leaves item null and the final assertion throws.
         */
        fun createItem(info: VirusInfo): AdapterItem {
            var item: AdapterItem? = null
            when (info.type) {

                VirusInfo.AppInfoType.installedAppType ->
                    item = VirusAppItem().apply { data = info }

                VirusInfo.AppInfoType.riskItemType ->
                    item = VirusAppItem().apply { data = info }

                VirusInfo.AppInfoType.extraRiskType ->
                    item = VirusAppItem().apply { data = info }
            }
            return item!!
        }
    }

    /**
     * Working copy of the rows still waiting for their action; it is null until refreshItems runs,
     * and removeCurrentItem needs it set.
     */
    var items2:MutableList<AdapterItem>? = null

    override fun newViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder {
        var holder: BaseViewHolder? = null
        if (viewType == typeApp) {
                val tempViewHolder = VirusAppViewHolder(mContext, LayoutInflater.from(mContext.get()).inflate(R.layout.virus_result_app_item, parent!!, false))
                // The adapter itself becomes the app row's click listener.
                tempViewHolder.clickListener = this
                holder = tempViewHolder
        } else if (viewType == typeTitle) {
            holder = VirusTitleViewHolder(mContext, LayoutInflater.from(mContext.get()).inflate(R.layout.virus_result_app_title_item, parent!!, false))
        } else if (viewType == typeSafe) {
            holder = VirusSafeViewHolder(mContext, LayoutInflater.from(mContext.get()).inflate(R.layout.virus_result_safe_item, parent!!, false))
        }
        return holder!!
    }

    fun refreshItems(){
        items2 = ArrayList<AdapterItem>()

        // Removing from this copy leaves the displayed list unchanged. For example, with [title,
        // appA, appB], appA runs first, its callback removes it and starts appB, and once only the
        // title remains the chain ends.
        items2!!.addAll(items)
        removeCurrentItem()
    }

    var appInfo: VirusInfo? = null

    // Runs the action of the first pending virus item; its callback drops the item and moves on to the next one.
    fun removeCurrentItem(){
        if(items2!!.isEmpty()){
            return
        }

        // mContext is a weak reference; once the activity is gone the chain stops here.
        if (mContext.get() == null){
            return
        }
        // Only the first VirusAppItem is started. Other item kinds are skipped and never removed,
        // so the chain stops once only they remain.
        for (item in items2!!) {
            if(item is VirusAppItem){
                val virusInfoItem: VirusAppItem =  item
                virusInfoItem.data!!.performAction(mContext.get()!!, Runnable {
                    Log.e("jdoe", "remove : ${items2!!.remove(item)} size : ${items2!!.size}")
                    appInfo = null
                    removeCurrentItem()
                })
                appInfo = virusInfoItem.data

                break

            }
        }
    }

    /**
     * Does nothing between actions, when appInfo is null.
     */
    fun releaseAppInfo(){
        appInfo?.notifyCallback()
    }
}
