/*
 * Binds a HeaderItem as a section title in the item's own color, and shows the divider only under
 * the antivirus result header.
 */
package com.jalvavo.newcleaner.UI.adapter.viewholder

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.jalvavo.basemodule.adpater.AdapterItem
import com.jalvavo.basemodule.adpater.BaseViewHolder
import com.jalvavo.newcleaner.MyApplication
import com.jalvavo.newcleaner.R
import com.jalvavo.newcleaner.UI.adapter.item.HeaderItem
import java.lang.ref.WeakReference

class VirusTitleViewHolder(activity: WeakReference<Activity>,
                           view: View) : BaseViewHolder(activity, view), View.OnClickListener {

    override fun bind(item: AdapterItem?, position: Int) {
        // Throws ClassCastException unless the item is a HeaderItem.
        val model = item as HeaderItem

        val title = itemView.findViewById(R.id.virus_result_title) as TextView
        title.setText(model.getTitle())
        title.setTextColor(model.getColor())
        val divider = itemView.findViewById(R.id.v_divider) as TextView
        // The check compares displayed text, so the divider appears only when the title equals the
        // localized result_title_antivirus string; every other header hides it, which also resets
        // recycled views.
        if ((model.getTitle() == MyApplication.currentInstance.getString(R.string.result_title_antivirus))){
            divider.visibility = View.VISIBLE
        }else{
            divider.visibility = View.GONE
        }

    }

    /**
     * Has no effect for any view: null returns early and all other views fall through.
     */
    override fun onClick(v: View?) {
        if (v == null)
            return
    }

}
