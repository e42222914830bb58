/*
 * Builds the rows of the tools list by inflating fragment_tools_item into a ToolsViewHolder for
 * view type 1.
 */
package com.jalvavo.newcleaner.UI.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import com.jalvavo.basemodule.adpater.AdapterItem
import com.jalvavo.basemodule.adpater.BaseRecyclerAdapter
import com.jalvavo.basemodule.adpater.BaseViewHolder
import com.jalvavo.newcleaner.R
import com.jalvavo.newcleaner.UI.adapter.viewholder.ToolsViewHolder

class ToolsAdapter(context:Activity, list: List<AdapterItem>) : BaseRecyclerAdapter(context, list){
    override fun newViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder {
        var holder: BaseViewHolder? = null

        // Only view type 1 is handled; any other type leaves holder null and the assertion on
        // return throws, so items in this list must use view type 1.
        if (viewType == 1){
            holder = ToolsViewHolder(mContext, LayoutInflater.from(mContext.get()).inflate(R.layout.fragment_tools_item, parent!!, false))
        }

        return holder!!
    }
}
