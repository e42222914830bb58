/*
 * Displays a warning dialog for an installed package reported as malicious. It is started through
 * launch with the package name, virus name and risk level as string extras. onCreate reads the
 * extras and builds the dialog, and an exception while building it finishes the activity. The
 * dialog shows the app icon, the virus name, the package name and a risk label. Every way out of
 * it (dismiss, details or remove) ends in finish().
 */
package com.jalvavo.newcleaner.virusengine

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatDelegate
import android.support.v7.app.AlertDialog
import android.text.Html
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import com.jalvavo.basemodule.util.DialogUtils
import com.jalvavo.newcleaner.R
import com.jalvavo.newcleaner.UI.font.FontProvider
import com.jalvavo.newcleaner.UI.activity.AntivriusActivity
import com.jalvavo.newcleaner.UI.activity.BaseActivity

class VirusInstallActivity : BaseActivity() {
    init {
        // Turns on AppCompat vector loading from resources before any layout is inflated.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_flashlight_permission)
        val packageName = intent.getStringExtra("pkg")
        val virusName = intent.getStringExtra("virusName")
        val riskLevel = intent.getStringExtra("riskLevel")

        // getPackageInfo throws NameNotFoundException when the package is gone, and toInt throws
        // on non-numeric text. Either case closes the activity instead of crashing.
        try {

            showVirusDialog(packageName,virusName,riskLevel)
        } catch (ee:Exception){

            finish()
        }

    }

    fun showVirusDialog(pkgName:String,virusName:String,riskLevel:String) {
        @SuppressLint("InflateParams")
        val view = layoutInflater.inflate(R.layout.activity_dialog_install, null)
        val builder = AlertDialog.Builder(this,R.style.MyAlertDialogStyleL)
        var textView = view.findViewById(R.id.dialog_z_title) as TextView
        textView.setTypeface(FontProvider.FontHolder.getTypeface())
        val iconImage: ImageView = view.findViewById(R.id.iv_applock_install_icon) as ImageView
        val tvTitle: TextView = view.findViewById(R.id.tv_applock_install_tittle) as TextView
        val tvContent: TextView = view.findViewById(R.id.tv_applock_install_content) as TextView
        val cbChoice: CheckBox = view.findViewById(R.id.cb_applock_install_show) as CheckBox
        val tvSave: TextView = view.findViewById(R.id.tv_applock_install_protect) as TextView
        val remove: TextView = view.findViewById(R.id.tv_virus_install_remove) as TextView
        val virusName_dialog: TextView = view.findViewById(R.id.tv_virus_install_pkgname) as TextView
        val virusRiskLevel: TextView = view.findViewById(R.id.tv_virus_install_risklevel) as TextView
        val smallIcon: ImageView = view.findViewById(R.id.small_icon) as ImageView
        // The shared layout's checkbox and small icon are hidden. The remove button and the
        // package-name and risk rows are made visible further down.
        cbChoice.visibility = View.GONE
        smallIcon.visibility = View.GONE
        val pManager = packageManager
        val appInfo: PackageInfo = pManager.getPackageInfo(pkgName, 0)
        appInfo.applicationInfo.loadLabel(pManager).toString()
        val appIcon = pManager.getApplicationIcon(appInfo.applicationInfo)
        iconImage.setImageDrawable(appIcon)
        tvTitle.text = getString(R.string.virus_dialog_in_danger)
        // Formatted strings go through Html.fromHtml, so any markup in the resources is rendered.
        tvContent.text = Html.fromHtml(getString(R.string.virus_dialog_virus_name,virusName))
        //tv_virus_install_pkgname
        virusName_dialog.visibility = View.VISIBLE
        virusName_dialog.text = Html.fromHtml(getString(R.string.virus_dialog_pkg_name,pkgName))
        virusRiskLevel.visibility = View.VISIBLE
        // InstallAppReceiver passes riskLevel.toString(). "0" maps to the high-risk label and any
        // other number to the low-risk label, e.g. "2" gives virus_dialog_risk_low.
        val riskLevelString = when(riskLevel.toInt()){
            0 -> getString(R.string.virus_dialog_risk_high)
            2 -> getString(R.string.virus_dialog_risk_low)
            else -> getString(R.string.virus_dialog_risk_low)
        }
        virusRiskLevel.text = Html.fromHtml(getString(R.string.virus_dialog_risk_level,riskLevelString))
        tvSave.text = getString(R.string.virus_dialog_ditails)
        remove.visibility = View.VISIBLE
        remove.text = getString(R.string.virus_dialog_remove)
        builder.setView(view)
        val dialog = builder.create()
        // Dismissing the dialog in any way finishes the host activity, so the activity never stays
        // open without its dialog.
        dialog.setOnDismissListener {
            finish()
        }
        tvSave.setOnClickListener {
            AntivriusActivity.start(this)
            finish()
        }
        remove.setOnClickListener {

                // Starts the system uninstall prompt with a package URI such as
                // package:com.example.app. The activity finishes without waiting for the outcome.
                val packageURI = Uri.fromParts("package", pkgName, null)
                val uninstallIntent = Intent(Intent.ACTION_DELETE, packageURI)
                startActivity(uninstallIntent)
            finish()
        }
        DialogUtils.showDialog(dialog)
        DialogUtils.setDialogWidth(this, dialog)
    }


    override fun onPause() {
        super.onPause()
        // Passing zero for both animations removes the transition when the activity leaves.
        overridePendingTransition(0, 0)
    }

    companion object {

        fun launch(context: Context, pkgName:String,virusName:String,riskLevel:String) {
            val intent = Intent(context, VirusInstallActivity::class.java)
            // NEW_TASK is required for a non-activity context such as the scan callback. Combined
            // with MULTIPLE_TASK, each launch opens its own task, so warnings for several packages
            // are not merged.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
            intent.putExtra("pkg", pkgName)
            intent.putExtra("virusName",virusName)
            intent.putExtra("riskLevel",riskLevel)
            context.startActivity(intent)
        }
    }
}
