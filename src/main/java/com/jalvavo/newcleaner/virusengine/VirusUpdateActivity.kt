/*
 * Shows a prompt about virus definitions, reusing the install-warning layout with the remove
 * button, small icon and checkbox hidden. launch starts it in a new task, and onCreate builds and
 * shows the dialog at once. The single action button opens AntivriusActivity, and closing the
 * dialog in any way finishes the activity.
 */
package com.jalvavo.newcleaner.virusengine

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Bundle
import android.support.graphics.drawable.VectorDrawableCompat
import android.support.v7.app.AppCompatDelegate
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import com.jalvavo.basemodule.util.DialogUtils
import com.jalvavo.newcleaner.R
import com.jalvavo.newcleaner.UI.font.FontProvider
import com.jalvavo.newcleaner.UI.activity.AntivriusActivity
import com.jalvavo.newcleaner.UI.activity.BaseActivity

class VirusUpdateActivity: BaseActivity() {
    companion object {
        /**
         * FLAG_ACTIVITY_NEW_TASK allows a start from a non-activity context.
         */
        fun launch(context: Context) {
            val intent = Intent(context, VirusUpdateActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
    init {
        // Turns on AppCompat vector loading from resources before the layout is inflated.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_flashlight_permission)
        showUpdateDialog()
    }

    override fun onPause() {
        super.onPause()
        overridePendingTransition(0, 0)
    }

    fun showUpdateDialog(){
        @SuppressLint("InflateParams")

        var view = layoutInflater.inflate(R.layout.activity_dialog_install, null)
        val builder = AlertDialog.Builder(this,R.style.MyAlertDialogStyleL)
        val iconImage: ImageView = view.findViewById(R.id.iv_applock_install_icon) as ImageView
        val tvTitle: TextView = view.findViewById(R.id.tv_applock_install_tittle) as TextView
        val tvContent: TextView = view.findViewById(R.id.tv_applock_install_content) as TextView
        val cbChoice: CheckBox = view.findViewById(R.id.cb_applock_install_show) as CheckBox
        val tvSave: TextView = view.findViewById(R.id.tv_applock_install_protect) as TextView
        val remove: TextView = view.findViewById(R.id.tv_virus_install_remove) as TextView
        val smallIcon: ImageView = view.findViewById(R.id.small_icon) as ImageView
        remove.visibility = View.GONE
        smallIcon.visibility = View.GONE
        var textView = view.findViewById(R.id.dialog_z_title) as TextView
        textView.setTypeface(FontProvider.FontHolder.getTypeface())
        val pManager = packageManager
        // Looks up this app's own packageName, whereas the warning screen looks up another
        // package.
        val appInfo: PackageInfo = pManager.getPackageInfo(packageName, 0)
        appInfo.applicationInfo.loadLabel(pManager).toString()
        // The vector icon is set as the view background rather than as its image drawable.
        val appIcon =VectorDrawableCompat.create(resources,R.drawable.ic_triggered_dialog_day_icon,theme)
        iconImage.background = appIcon
        tvTitle.text =getString(R.string.virus_definition_title)
        tvContent.text =getString(R.string.virus_definition_content)
        cbChoice.visibility = View.GONE
        builder.setView(view)
        val dialog = builder.create()
        // Tapping outside cancels the dialog, which also dismisses it and so finishes the activity
        // through the listener below.
        dialog.setCanceledOnTouchOutside(true)
        dialog.setOnDismissListener {
            finish()
        }
        tvSave.text = getString(R.string.virus_definition_scan)
        // Opens the antivirus scan screen, then finishes this activity.
        tvSave.setOnClickListener {
            AntivriusActivity.start(this)
            finish()
        }
        DialogUtils.showDialog(dialog)
        // The width is applied after the dialog is shown, the same order the warning screen uses.
        DialogUtils.setDialogWidth(this,dialog)
    }
}
