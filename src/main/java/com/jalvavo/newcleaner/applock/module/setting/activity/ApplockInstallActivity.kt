/*
 * Shows a dialog about one app package: start() passes the package name in the "pkg" extra,
 * onCreate reads it back, and showInstallDialog fills the dialog with that package's label and
 * icon. Tapping protect opens LaunchActivity, and any dismissal finishes the activity. A
 * show-again flag in the companion is set by CheckChangeListener from the dialog's checkbox. It is
 * read on dismiss to decide whether today's date is stored in LockPreferences.
 */
package com.jalvavo.newcleaner.applock.module.setting.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.jalvavo.basemodule.util.DialogUtils
import com.jalvavo.newcleaner.MyApplication
import com.jalvavo.newcleaner.R
import com.jalvavo.newcleaner.applock.library.window.LockPreferences
import com.jalvavo.newcleaner.applock.module.base.BaseApplockActivity
import com.jalvavo.newcleaner.applock.module.launch.activity.LaunchActivity
import com.jalvavo.newcleaner.virusengine.utils.TimeUtils

class ApplockInstallActivity: BaseApplockActivity() {
    companion object {
        /**
         * Lives in the companion, so one value is shared by every instance and by
         * CheckChangeListener; it starts false and changes only through setShowAgain.
         */
        private var showAgain = false
        fun setShowAgain(showAgain: Boolean) {
            this.showAgain = showAgain
        }

        fun isShowAgain(): Boolean {
            return showAgain
        }

        fun start(context: Context, pgkName: String) {
            val intent = Intent(context, ApplockInstallActivity::class.java)
            // NEW_TASK lets callers pass a non-Activity context; together with MULTIPLE_TASK, each
            // call may open the activity in a further task instead of reusing one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
            intent.putExtra("pkg", pgkName)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_flashlight_permission)

        val packageName = this.intent.getStringExtra("pkg")
        showInstallDialog(packageName)
    }

    fun showInstallDialog(pkg: String) {
        val dialogView = layoutInflater.inflate(R.layout.activity_dialog_install, null)
        val dialogBuilder = AlertDialog.Builder(this, R.style.MyAlertDialogStyleL)

        val iconIv = dialogView.findViewById<ImageView>(R.id.iv_applock_install_icon)
        val tittle = dialogView.findViewById<TextView>(R.id.tv_applock_install_tittle)
        val content = dialogView.findViewById<TextView>(R.id.tv_applock_install_content)
        val cbShow = dialogView.findViewById<CheckBox>(R.id.cb_applock_install_show)
        val protect = dialogView.findViewById<TextView>(R.id.tv_applock_install_protect)
        val remove = dialogView.findViewById<TextView>(R.id.tv_virus_install_remove)
        remove.visibility = View.GONE
        val manager = packageManager
        // Throws NameNotFoundException when no installed package has this name; both label and
        // icon come from its applicationInfo.
        var packageInfo = manager.getPackageInfo(pkg, 0)
        val appName = packageInfo.applicationInfo.loadLabel(manager).toString()
        iconIv.setImageDrawable(manager.getApplicationIcon(packageInfo.applicationInfo))
        tittle.setText(getString(R.string.applock_install_title))
        content.setText(getString(R.string.dialog_applock_install_content, appName))
        dialogBuilder.setView(dialogView)
        var dialog = dialogBuilder.create()
        dialog.setCanceledOnTouchOutside(true)
        cbShow.setOnCheckedChangeListener(CheckChangeListener)

        // Runs on every dismissal, including a touch outside the dialog; the date is written only
        // while the shared flag is true, and the activity closes either way.
        dialog.setOnDismissListener { dialog ->
            if (isShowAgain()) {
                LockPreferences.getInstance(MyApplication.getAppContext()).setDialogApplockInstall(TimeUtils.getTodayDate())
            }
            finish()
        }

        protect.setOnClickListener { view ->
            var intent = Intent(ApplockInstallActivity@this, LaunchActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            finish()
        }

        var aler = dialog
        DialogUtils.showDialog(aler)
        DialogUtils.setDialogWidth(this, aler)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

}
