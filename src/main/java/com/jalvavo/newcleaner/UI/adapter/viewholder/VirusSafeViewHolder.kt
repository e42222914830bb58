/*
 * Fills a card row from a VirusCardItem. bind holds all the logic and keeps no state between
 * calls.
 */
package com.jalvavo.newcleaner.UI.adapter.viewholder

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.jalvavo.basemodule.adpater.AdapterItem
import com.jalvavo.basemodule.adpater.BaseViewHolder
import com.jalvavo.newcleaner.MyApplication
import com.jalvavo.newcleaner.R
import com.jalvavo.newcleaner.UI.adapter.item.VirusCardItem
import com.jalvavo.newcleaner.UI.customview.RoundBgImageViewWithPadding
import com.jalvavo.newcleaner.junk.utils.DimenUtils
import java.lang.ref.WeakReference

/**
 * Row for one VirusCardItem: title, description and an icon on a colored round background.
 */
class VirusSafeViewHolder(activity: WeakReference<Activity>,
                          view: View) : BaseViewHolder(activity, view) {

    override fun bind(item: AdapterItem?, position: Int) {
        // Any other item type throws ClassCastException here.
        val model = item as VirusCardItem

        val title = itemView.findViewById(R.id.virus_result_title) as TextView
        title.setText(model.title)

        // title and description are passed to setText as they are, so the model supplies what
        // TextView accepts, such as resource ids.
        val content = itemView.findViewById(R.id.list_item_content) as TextView
        content.setText(model.description)

        val icon = itemView.findViewById(R.id.virus_result_icon) as RoundBgImageViewWithPadding
        // Unlike app rows in VirusAppViewHolder, this always uses a fixed background color and 8dp
        // padding, compared with 6dp for non-app virus entries.
        icon.setColor(MyApplication.currentInstance.resources.getColor(R.color.boost_bg_color))
        icon.setImageResource(model.icon)
        val padding = DimenUtils.dpToPx(8f)
        icon.setPadding(padding, padding, padding, padding)

    }

}
