/*
 * Wraps a nullable VirusInfo for one result row and reports the same info view type as
 * VirusInfoItem.
 */
package com.jalvavo.newcleaner.UI.adapter.item

import com.jalvavo.basemodule.adpater.AdapterItem
import com.jalvavo.newcleaner.UI.adapter.VirusResultAdapter
import com.jalvavo.newcleaner.data.VirusInfo

class VirusAppItem : AdapterItem() {

    var data: VirusInfo? = null

    override fun getItemViewType(): Int {
        return VirusResultAdapter.FACTORY.infoItemType()
    }
}
