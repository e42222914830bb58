/*
 * Describes one list row by a type code, an icon and string resource ids, a checked flag and a
 * red-point flag. The companion exposes the private layout codes 1 to 4 through read-only getters.
 */
package com.jalvavo.newcleaner.UI.adapter.item

import com.jalvavo.basemodule.adpater.AdapterItem
import com.jalvavo.newcleaner.R

class ItemModel(type: Int) : AdapterItem() {


    /**
     * Starts as TYPE_OTHER, but the init block always overwrites it with the constructor argument.
     */
    var type = TYPE_OTHER
    /**
     * Icon and text ids default to the launcher icon and app name until a caller sets them.
     */
    var icon = R.mipmap.ic_launcher
    var title = R.string.app_name
    var description = R.string.app_name
    var isChecked = true
    var isNeedRedPoint = false


    init {
        this.type = type
    }


    override fun getItemViewType(): Int {
        return TYPE_HEADER
    }


    companion object {
        private val TYPE_HEADER = 1
        private val TYPE_ITEM = 2
        private val TYPE_GROUP = 3
        private val TYPE_OTHER = 4

        /** The tool each row of the Tools tab opens. */
        val AppLockType = 5
        val NotificationCleanerType = 6
        val SmartLockerType = 7
        val AutoBoostType = 8

        val typeHeader: Int
            get() = TYPE_HEADER


        val typeItem: Int
            get() = TYPE_ITEM

        val typeGroup: Int
            get() = TYPE_GROUP

        val typeOther: Int
            get() = TYPE_OTHER
    }
}
