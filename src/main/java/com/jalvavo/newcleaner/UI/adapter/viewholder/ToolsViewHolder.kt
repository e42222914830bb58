/*
 * Binds one tools-list entry and opens the matching feature when it is tapped. bind shows the
 * ItemModel's title, description, icon and red dot, and stores its type in the row's tag. onClick
 * reads that tag back, requests an ad in the utilities slot, then starts the app lock,
 * notification cleaner, smart locker or auto boost screen; each of the last three first clears its
 * own red-point preference flag.
 */
package com.jalvavo.newcleaner.UI.adapter.viewholder

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jalvavo.basemodule.adpater.AdapterItem
import com.jalvavo.basemodule.adpater.BaseViewHolder
import com.jalvavo.newcleaner.R
import com.jalvavo.newcleaner.UI.activity.AutomaticallyBoostGuideActivity
import com.jalvavo.newcleaner.UI.activity.NtGuideAnimActivity
import com.jalvavo.newcleaner.UI.activity.SmartLockGuideActivity
import com.jalvavo.newcleaner.UI.adapter.item.ItemModel
import com.jalvavo.newcleaner.UI.antivirus.NotificationListFragment
import com.jalvavo.newcleaner.adsdk.AdSdk
import com.jalvavo.newcleaner.applock.AppLockHelper
import com.jalvavo.newcleaner.applock.common.analytics.AnalyticsSource
import com.jalvavo.newcleaner.notifyclean.modle.CleanPreferences
import com.jalvavo.newcleaner.util.PreferenceHelper
import java.lang.ref.WeakReference

class ToolsViewHolder(activity:WeakReference<Activity>, itemView: View) : BaseViewHolder(activity,itemView), View.OnClickListener {

    override fun bind(item: AdapterItem?, position: Int) {
        val tempItem = item as ItemModel
        val listItemTitle = itemView.findViewById(R.id.list_item_title) as TextView
        listItemTitle.setText(tempItem.title)

        val listItemContent = itemView.findViewById(R.id.list_item_content) as TextView
        listItemContent.setText(tempItem.description)

        val imageView = itemView.findViewById(R.id.imageView2) as ImageView
        imageView.setImageResource(tempItem.icon)
        // This type tag is what onClick casts back to Int to choose the destination.
        itemView.tag = tempItem.type
        itemView.setOnClickListener(this)
        val listItemRedPoint = itemView.findViewById(R.id.list_item_red_point) as ImageView
        when {
            tempItem.isNeedRedPoint -> listItemRedPoint.visibility = View.VISIBLE
            else -> listItemRedPoint.visibility = View.GONE
        }
    }

    override fun onClick(v: View?) {
        if (v == null ) {
            return
        }

        var tempActivity = getActivity()
        // The activity is held weakly; if it is gone the tap does nothing, not even the ad.
        if(tempActivity == null) {
            return
        }
        // The ad is requested before the type check, so any tag triggers it, even one that matches
        // no branch.
        AdSdk.showAdInSlot(AdSdk.TYPE_UTILITIES, 1, "")

        val index = v.tag as Int
        if (index == ItemModel.AppLockType) {
            val hasTipsApplock = PreferenceHelper.get("tools_has_red_point_applock", true) as Boolean
            AppLockHelper.startLockActivity(tempActivity, AnalyticsSource.MAIN)
        }else if (index == ItemModel.NotificationCleanerType) { //通知清理
            // The flag defaults to true when unset and is written false on the first tap, so later
            // taps skip the write.
            val hasTipsNotificationClean = PreferenceHelper.get("tools_has_red_point_notification_cleaner", true) as Boolean
            if (hasTipsNotificationClean) {
                PreferenceHelper.put("tools_has_red_point_notification_cleaner", false)
            }
            // Notification cleaning is switched on before its guide opens with the source last
            // recorded by NotificationListFragment.
            CleanPreferences.setEnabled(tempActivity, true)
            NtGuideAnimActivity.start(tempActivity, NotificationListFragment.sLastSource)
        } else if (index == ItemModel.SmartLockerType) {
            // Same flag pattern as above with its own key; the smart locker and auto boost guides
            // both open with false as the second argument.
            val  hasTipsSmartLock = PreferenceHelper.get("tools_has_red_point_smart_locker", true) as Boolean
            if (hasTipsSmartLock) {
                PreferenceHelper.put("tools_has_red_point_smart_locker", false)
            }
            SmartLockGuideActivity.start(getActivity(), false)
        } else if (index == ItemModel.AutoBoostType) {
            val hasTipsAutoBoost = PreferenceHelper.get("tools_has_red_point_auto_boost", true) as Boolean
            if (hasTipsAutoBoost) {
                PreferenceHelper.put("tools_has_red_point_auto_boost", false)
            }
            AutomaticallyBoostGuideActivity.start(getActivity(), false)
        }
    }
}
