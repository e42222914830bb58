/*
 * Turns a VirusStateMode into the rows of the antivirus result list. buildItems adds a safe card
 * when no vulnerabilities are counted, then one card for each check whose VirusInfo lookup returns
 * null. Last, it puts a header at the front if any card was added. Strings and the header color
 * are read through the application context.
 */
package com.jalvavo.newcleaner.UI.adapter.item

import com.jalvavo.basemodule.adpater.AdapterItem
import com.jalvavo.newcleaner.MyApplication
import com.jalvavo.newcleaner.R
import com.jalvavo.newcleaner.UI.adapter.VirusResultAdapter
import com.jalvavo.newcleaner.ViewMode.VirusStateMode
import com.jalvavo.newcleaner.data.VirusInfo

class VirusItemFactory {

    companion object {

        /**
         * Returns a new list on each call, with the cards in a fixed order: safe, search history,
         * browse history, clipboard, app lock, real time. Example: zero vulnerabilities and only a
         * clipboard entry found gives header, safe, search, browse, app lock and real time, six
         * rows.
         */
        fun buildItems(stateMode: VirusStateMode) :  ArrayList<AdapterItem>{

            val list = ArrayList<AdapterItem>()

            val context = MyApplication.getAppContext()

            //Threat check.
            if (stateMode.countVulnerabilities() == 0) {
                val title = context.getString(R.string.virus_safe_app_title)
                val des = context.getString(R.string.virus_safe_app_des)
                val topHeader = VirusCardItem(VirusResultAdapter.FACTORY.cardItemType(),title,des)
                topHeader.icon = R.drawable.ic_threats
                list.add(topHeader)
            }

            // search history
            var searchHis = stateMode.findVirusInfo(VirusInfo.AppInfoType.searchHistoryType())
            // A null lookup adds the card; a found entry adds nothing for this check.
            if (searchHis == null) {
                val title = context.getString(R.string.safe_search_his_title)
                val des = context.getString(R.string.safe_search_his_des)
                val item = VirusCardItem(VirusResultAdapter.FACTORY.cardItemType(),title,des)
                item.icon = R.drawable.ic_search_history_icon
                list.add(item)
            }

            /// browse history
            var browHis = stateMode.findVirusInfo(VirusInfo.AppInfoType.browseHistoryType())
            if (browHis == null) {
                val title = context.getString(R.string.safe_brow_his_title)
                val des = context.getString(R.string.safe_brow_his_des)
                val item = VirusCardItem(VirusResultAdapter.FACTORY.cardItemType(),title,des)
                item.icon = R.drawable.ic_browsing_history_icon
                list.add(item)
            }

            /// Clip board.
            var clip = stateMode.findVirusInfo(VirusInfo.AppInfoType.clipboardType())
            if (clip == null) {
                val title = context.getString(R.string.safe_clip_title)
                val des = context.getString(R.string.safe_clip_des)
                val item = VirusCardItem(VirusResultAdapter.FACTORY.cardItemType(),title,des)
                item.icon = R.drawable.ic_clipboard_icon
                list.add(item)
            }

            /// App lock.
            var applock = stateMode.findVirusInfo("applock_no_use")
            if (applock == null) {
                val title = context.getString(R.string.safe_applock_title)
                val des = context.getString(R.string.safe_applock_des)
                val item = VirusCardItem(VirusResultAdapter.FACTORY.cardItemType(),title,des)
                item.icon = R.drawable.ic_app_lock
                list.add(item)
            }

            /// realtime.
            var realtime = stateMode.findVirusInfo("real_time_no_use")
            if (realtime == null) {
                val title = context.getString(R.string.safe_real_time)
                val des = context.getString(R.string.safe_real_time_des)
                val item = VirusCardItem(VirusResultAdapter.FACTORY.cardItemType(),title,des)
                item.icon = R.drawable.ic_real_time_icon
                list.add(item)
            }

            // If every lookup finds an entry and the vulnerability count is nonzero, the list
            // stays empty and is returned without a header.
            if (list.size > 0) {
                val topHeader = HeaderItem()
                topHeader.setColor(context.getResources().getColor(R.color.boost_bg_color))
                topHeader.setTitle(context.getResources().getString(R.string.result_title_antivirus) )
                // Inserting at index 0 after the cards are built puts the header first, above any
                // safe card.
                list.add(0, topHeader)
            }
            return list
        }
    }
}
