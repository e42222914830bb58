/*
 * Builds the rows of the ignore list: every view type is inflated from ignore_app_item and wrapped
 * in an IgnoreListViewHolder, which binds the row and handles its clicks.
 */
package com.jalvavo.newcleaner.UI.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import com.jalvavo.basemodule.adpater.AdapterItem
import com.jalvavo.basemodule.adpater.BaseRecyclerAdapter
import com.jalvavo.basemodule.adpater.BaseViewHolder
import com.jalvavo.newcleaner.R
import com.jalvavo.newcleaner.UI.adapter.viewholder.IgnoreListViewHolder

class IgnoreListAdapter(context:Activity, list: List<AdapterItem>) : BaseRecyclerAdapter(context, list){
    override fun newViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder {
        var holder: BaseViewHolder? = null

        // viewType is not consulted here, parent must be non-null, and attachToRoot is false so
        // the RecyclerView attaches the row itself.
        holder = IgnoreListViewHolder(mContext, LayoutInflater.from(mContext.get()).inflate(R.layout.ignore_app_item, parent!!, false))
        return holder!!
    }

}
