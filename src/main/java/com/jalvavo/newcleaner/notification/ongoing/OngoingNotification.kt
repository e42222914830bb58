/*
 * Builds and updates the RemoteViews for a persistent notification row with Home, Boost, Clean,
 * CPU and Flashlight entries. The base constructor calls buildLayout, which inflates
 * notify_ongoing and sets the labels, so every other method here uses !! on remoteViews. The
 * update*Icon methods swap one entry's drawable by comparing an int state with one fixed value.
 * The set*ClickIntent methods attach PendingIntents to view ids. All these calls only change the
 * RemoteViews object, which callers read through notificationViews.
 */
package com.jalvavo.newcleaner.notification.ongoing

import android.app.PendingIntent
import android.content.Context
import android.widget.RemoteViews
import com.jalvavo.basemodule.log.Logger
import com.jalvavo.newcleaner.R

class OngoingNotification(context: Context) : OngoingNotificationBase(context) {
    /**
     * Runs from the base init block, before this class's own initialization. It must assign
     * remoteViews, or every later !! dereference throws.
     */
    protected override fun buildLayout() {
        // The base init sets context before calling buildLayout, so this !! holds during
        // construction.
        val packageName: String= context!!.getPackageName()
        remoteViews = RemoteViews(packageName, R.layout.notify_ongoing)
        remoteViews!!.setTextViewText(R.id.tv_ongoing_home, "Home")
        remoteViews!!.setTextViewText(R.id.tv_ongoing_boost, "Boost")
        remoteViews!!.setTextViewText(R.id.tv_ongoing_clean, "Clean")
        remoteViews!!.setTextViewText(R.id.tv_ongoing_cpu, "CPU")
        remoteViews!!.setTextViewText(R.id.tv_ongoing_cpu, "CPU")
        remoteViews!!.setTextViewText(R.id.tv_ongoing_flashlight, "Flashlight")
    }

    fun updateBoostIcon(state: Int) {
        val logger = Logger.forTag("zzl===")
        logger.debug("boost state = %d", state)
        // Only the exact value 2000 picks the normal icon. Any other value, for example 0 or 2001,
        // picks the red variant.
        if (state == 2000) {
            remoteViews!!.setImageViewResource(R.id.iv_ongoing_boost, R.drawable.ongoing_notification_boost_icon)
        } else {
            remoteViews!!.setImageViewResource(R.id.iv_ongoing_boost, R.drawable.ongoing_notification_boost_red_icon)
        }
    }

    fun updateCpuIcon(state: Int) {
        // Same rule as the boost icon, keyed on 3000: normal for that value, red for any other.
        if (state == 3000) {
            remoteViews!!.setImageViewResource(R.id.iv_ongoing_cpu, R.drawable.ongoing_notification_cpu_icon)
        } else {
            remoteViews!!.setImageViewResource(R.id.iv_ongoing_cpu, R.drawable.ongoing_notification_cpu_red_icon)
        }
    }

    fun updateCleanIcon(state: Int) {
        if (state == 4000) {
            remoteViews!!.setImageViewResource(R.id.iv_ongoing_clean, R.drawable.ongoing_notification_clean_icon)
        } else {
            remoteViews!!.setImageViewResource(R.id.iv_ongoing_clean, R.drawable.ongoing_notification_clean_red_icon)
        }
    }

    fun updateFlashlightIcon(state: Int) {
        // Only 5001 shows the open drawable. Every other state shows the closed one.
        if (state == 5001) {
            remoteViews!!.setImageViewResource(R.id.iv_ongoing_flashligt, R.drawable.ongoing_new_light_open)
        } else {
            remoteViews!!.setImageViewResource(R.id.iv_ongoing_flashligt, R.drawable.ongoing_new_light_close)
        }
    }

    /**
     * Each setter replaces any intent already bound to that view id in this RemoteViews.
     */
    fun setHomeClickIntent(pIntent: PendingIntent) {
        remoteViews!!.setOnClickPendingIntent(R.id.ll_ongoing_home, pIntent)
    }

    fun setBoostClickIntent(pIntent: PendingIntent) {
        remoteViews!!.setOnClickPendingIntent(R.id.ll_ongoing_boost, pIntent)
    }

    fun setCpuClickIntent(pIntent: PendingIntent) {
        remoteViews!!.setOnClickPendingIntent(R.id.ll_ongoing_cppu, pIntent)
    }

    fun setCleanClickIntent(pIntent: PendingIntent) {
        remoteViews!!.setOnClickPendingIntent(R.id.ll_ongoing_clean, pIntent)
    }

    fun setFlashlightClickIntent(pIntent: PendingIntent) {
        remoteViews!!.setOnClickPendingIntent(R.id.ll_ongoing_flashlight, pIntent)
    }

    fun setDeleteClickIntent(pIntent: PendingIntent) {
        remoteViews!!.setOnClickPendingIntent(R.id.tv_ongoing_delete, pIntent)
    }

    // Intentionally does nothing
    fun updateState(state: Int) {
    }

}
