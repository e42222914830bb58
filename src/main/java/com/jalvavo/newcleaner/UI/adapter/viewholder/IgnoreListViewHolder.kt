/*
 * Binds one ignored entry to its row and lets the user take it off the ignore list. bind fills
 * title, description and icon from the VirusAppItem's VirusInfo and stores the item in the delete
 * button's tag. onClick reads that tag, deletes the record by package name through VirusInfoDao
 * and posts the item on the default EventBus, leaving list updates to its subscribers.
 */
package com.jalvavo.newcleaner.UI.adapter.viewholder

import android.app.Activity
import android.content.pm.PackageManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jalvavo.basemodule.adpater.AdapterItem
import com.jalvavo.basemodule.adpater.BaseRecyclerAdapter
import com.jalvavo.basemodule.adpater.BaseViewHolder
import com.jalvavo.newcleaner.MyApplication
import com.jalvavo.newcleaner.R
import com.jalvavo.newcleaner.UI.adapter.item.VirusAppItem
import com.jalvavo.newcleaner.UI.customview.RoundBgImageViewWithPadding
import com.jalvavo.newcleaner.data.VirusInfo
import com.jalvavo.newcleaner.data.VirusInfoDao
import com.jalvavo.newcleaner.junk.utils.DimenUtils
import com.jalvavo.newcleaner.virusengine.utils.VirusTextUtils
import de.greenrobot.event.EventBus
import java.lang.ref.WeakReference

class IgnoreListViewHolder(activity:WeakReference<Activity>, itemView: View) : BaseViewHolder(activity,itemView), View.OnClickListener {

    var adapter: BaseRecyclerAdapter? = null

    override fun bind(item: AdapterItem?, position: Int) {
        val item: VirusAppItem = item as VirusAppItem
        val title = itemView.findViewById(R.id.ignore_list_title) as TextView
        title.text = item!!.data!!.appName

        val content = itemView.findViewById(R.id.ignore_list_content) as TextView
        // Installed apps pass detailDescription through VirusTextUtils.getDescription with the
        // context; other types show it as stored.
        if(item.data!!.type == VirusInfo.AppInfoType.installedAppType ){
            content .text = VirusTextUtils.getDescription(itemView.context, item.data!!.detailDescription)
        }else{
            content .text = item.data!!.detailDescription
        }

        val removeIgnoreItem = itemView.findViewById(R.id.remove_ignore_item) as ImageView
        // The tag carries the item to onClick, so the same listener code serves every bound row.
        removeIgnoreItem.tag = item
        removeIgnoreItem.setOnClickListener(this)
        val roundBgImageView = itemView.findViewById(R.id.ignore_list_icon) as RoundBgImageViewWithPadding
        if(item.data!!.type == VirusInfo.AppInfoType.installedAppType ){
            // Installed apps show their application icon with no background colour and no padding.
            roundBgImageView.setColor(0)
            val packageManager = MyApplication.currentInstance.packageManager
            try {
                roundBgImageView.setImageDrawable(packageManager.getPackageInfo(item.data!!.packageName, 0).applicationInfo.loadIcon(packageManager))
            } catch (e: PackageManager.NameNotFoundException) {
                roundBgImageView.setImageDrawable(packageManager.defaultActivityIcon)
            }
            roundBgImageView.setPadding(0, 0, 0, 0)
        }else{
            // An iconResource of -1 means no icon, and the image view is then left as it was.
            if(item.data!!.iconResource!= -1){
                roundBgImageView.setColor(MyApplication.currentInstance.resources.getColor(R.color.scan_virus_color))
                roundBgImageView.setImageResource(item.data!!.iconResource)
                // 6 dp is converted to pixels and applied on all four sides, inside the scan
                // colour background.
                val paddingStanded = DimenUtils.dpToPx(6f)
                roundBgImageView.setPadding(paddingStanded,paddingStanded,paddingStanded,paddingStanded)
            }
        }


    }

    override  fun onClick(view:View?) {
        if (view == null){
            return
        }
        when (view.id) {
            R.id.remove_ignore_item -> {

                val tag = view.getTag()

                val appItem2 = tag as VirusAppItem
                val virusInfoDao = VirusInfoDao(MyApplication.currentInstance)

                val packageName = appItem2!!.data!!.packageName!!
                // The record is deleted synchronously before the item is posted, so the event
                // follows the deletion.
                virusInfoDao.deleteRecord(packageName)
                EventBus.getDefault().post(appItem2)


            }
        }
    }
}
