package com.jalvavo.newcleaner.daily

import android.content.Context
import android.content.Intent
import com.jalvavo.newcleaner.UI.activity.CleanerActivity
import com.jalvavo.newcleaner.UI.activity.NotificationDialogActivity

/** The low-battery dialog's button: opens the system's battery usage screen. */
class BatteryButtonListener(private val context: Context) : NotificationDialogActivity.ButtonListener {
    override fun onPositive() {
        val intent = Intent(Intent.ACTION_POWER_USAGE_SUMMARY)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(intent)
        }
    }

    override fun onNegative() {
    }
}

/** The junk dialogs' button: opens the junk cleaner. */
class CleanJunkButtonListener(private val context: Context) : NotificationDialogActivity.ButtonListener {
    override fun onPositive() {
        CleanerActivity.launch(context)
    }

    override fun onNegative() {
    }
}
