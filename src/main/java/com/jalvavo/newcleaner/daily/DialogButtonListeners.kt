/*
 * Two button handlers for NotificationDialogActivity; each acts only on the positive button and
 * leaves onNegative empty.
 */
package com.jalvavo.newcleaner.daily

import android.content.Context
import android.content.Intent
import com.jalvavo.newcleaner.UI.activity.CleanerActivity
import com.jalvavo.newcleaner.UI.activity.NotificationDialogActivity

/** Low-battery dialog: the button opens the system's battery usage screen. */
class BatteryButtonListener(private val context: Context) : NotificationDialogActivity.ButtonListener {
    override fun onPositive() {
        try {
            // FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the screen. If no screen
            // handles the action, the exception is dropped and the tap does nothing.
            context.startActivity(Intent(Intent.ACTION_POWER_USAGE_SUMMARY).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: Exception) {
        }
    }

    override fun onNegative() {}
}

/** Junk and leftover-files dialogs: the button starts the junk clean. */
class CleanJunkButtonListener(private val context: Context) : NotificationDialogActivity.ButtonListener {
    override fun onPositive() {
        CleanerActivity.launch(context)
    }

    override fun onNegative() {}
}
