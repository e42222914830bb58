/*
 * Shows a confirmation dialog asking whether to turn off the ongoing notification toolbar. The
 * activity exists only to host the dialog and finishes whenever the dialog is answered or
 * dismissed.
 */
package com.jalvavo.newcleaner.notification

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatDelegate
import android.view.View
import android.widget.TextView
import com.jalvavo.basemodule.util.DialogUtils
import com.jalvavo.newcleaner.R
import com.jalvavo.newcleaner.UI.activity.BaseActivity
import com.jalvavo.newcleaner.util.PreferenceHelper

class OngoningCancelDailogActivity : BaseActivity(){

    companion object ActivityCompanion {
        fun start(context: Context) {
            val intent = Intent(context, OngoningCancelDailogActivity::class.java)
            // NEW_TASK is required because start may be called from a non-activity Context, such
            // as a broadcast receiver.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
   }

    init {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_flashlight_permission)
        showDialog()
    }

    override fun onPause() {
        super.onPause()
        // Suppresses the exit animation so the host activity closes without a visible transition.
        overridePendingTransition(0, 0)
    }

    fun showDialog() {
        val view:View = layoutInflater.inflate(R.layout.dialog_ongong_cancel,null)
        val dialog_builder = android.support.v7.app.AlertDialog.Builder(this, R.style.MyAlertDialogStyleL)
        val disableBt = view.findViewById<TextView>(R.id.disable)
        val notnowBt = view.findViewById<TextView>(R.id.notnow)
        disableBt.setOnClickListener {
            // Removes notification id 10000 and stores false under notification_toolbar_enable so
            // the choice persists.
            NotificationController.cancelNotification(this,10000)
            PreferenceHelper.put("notification_toolbar_enable",false)
            finish()
        }
        notnowBt.setOnClickListener {
            finish()
        }

        dialog_builder.setView(view)
        val dialog = dialog_builder.create()
        // Closing the dialog with back or an outside touch also finishes the activity, so no empty
        // host screen stays behind.
        dialog.setOnDismissListener {
            finish()
        }
        DialogUtils.showDialog(dialog)
        DialogUtils.setDialogWidth(this,dialog)
    }
}
