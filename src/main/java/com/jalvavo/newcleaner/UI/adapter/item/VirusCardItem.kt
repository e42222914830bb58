/*
 * A card row built from a type, a title and a description. The icon starts at -1, so callers such
 * as VirusItemFactory set a drawable after construction.
 */
package com.jalvavo.newcleaner.UI.adapter.item

import com.jalvavo.basemodule.adpater.AdapterItem
import com.jalvavo.newcleaner.UI.adapter.VirusResultAdapter

class VirusCardItem(type:Int,title:String, description:String) : AdapterItem() {

    var type = -1
    var icon = -1
    var title = ""
    var description = ""

    init {
        this.type = type
        this.title = title
        this.description = description
    }

    override fun getItemViewType(): Int {
        return VirusResultAdapter.FACTORY.cardItemType()
    }
}
