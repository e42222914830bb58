/*
 * Wraps a nullable VirusInfo for one result row; its view type is the adapter factory's info item
 * type.
 */
package com.jalvavo.newcleaner.UI.adapter.item

import com.jalvavo.basemodule.adpater.AdapterItem
import com.jalvavo.newcleaner.UI.adapter.VirusResultAdapter
import com.jalvavo.newcleaner.data.VirusInfo

class VirusInfoItem : AdapterItem() {

    var data: VirusInfo? = null

    override fun getItemViewType(): Int {
        return VirusResultAdapter.FACTORY.infoItemType()
    }
}
