/*
 * Holds the title text and color int for one section header row. Its view type comes from
 * VirusResultAdapter.FACTORY, so the adapter can pick the header layout.
 */
package com.jalvavo.newcleaner.UI.adapter.item

import com.jalvavo.basemodule.adpater.AdapterItem
import com.jalvavo.newcleaner.UI.adapter.VirusResultAdapter

class HeaderItem : AdapterItem() {

    private var title = ""
    private var color = -1

    override fun getItemViewType(): Int {
        return VirusResultAdapter.FACTORY.headerItemType()
    }

    fun getTitle(): String {
        return title
    }

    fun setTitle(title: String) {
        this.title = title
    }

    public fun getColor(): Int {
        return color
    }

    public fun setColor(color: Int) {
        this.color = color
    }
}
