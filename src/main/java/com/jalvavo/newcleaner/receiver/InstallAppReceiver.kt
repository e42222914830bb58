/*
 * Reacts to package install and removal broadcasts on a background thread, and only once the user
 * has agreed. A first install is passed to the virus engine with a listener that may open a
 * warning screen, and may also open the app-lock prompt. A removal deletes the stored virus
 * record, posts a PackageEvent and drops the package from the residual junk result. It then shows
 * a residual-cleanup dialog unless a junk scan is running, the package is in the flagged list, or
 * dialog_uninstall_time equals today. The companion list of flagged packages is shared between the
 * scan listener and the removal path, so uninstalling a flagged app does not also prompt for
 * cleanup.
 */
package com.jalvavo.newcleaner.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils

import com.jalvavo.basemodule.log.Logger
import com.jalvavo.newcleaner.R
import com.jalvavo.newcleaner.UI.activity.NotificationDialogActivity
import com.jalvavo.newcleaner.applock.module.setting.activity.ApplockInstallActivity
import com.jalvavo.newcleaner.applock.utils.AppInstallNotifyUtils
import com.jalvavo.newcleaner.daily.CleanJunkButtonListener
import com.jalvavo.newcleaner.data.PackageEvent
import com.jalvavo.newcleaner.data.VirusInfoDao
import com.jalvavo.newcleaner.junk.data.JunkManager
import com.jalvavo.newcleaner.junk.data.ProcessResult
import com.jalvavo.newcleaner.junk.scan.JunkConfig
import com.jalvavo.newcleaner.util.PreferenceHelper
import com.jalvavo.newcleaner.virusengine.VirusEngine
import com.jalvavo.newcleaner.virusengine.VirusInstallActivity
import com.jalvavo.newcleaner.virusengine.entry.ScanInfo
import com.jalvavo.newcleaner.virusengine.func_interface.IRealTimeScanListener
import com.jalvavo.newcleaner.virusengine.utils.TimeUtils

import de.greenrobot.event.EventBus

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.schedulers.Schedulers

class InstallAppReceiver : BroadcastReceiver() {
    companion object {
        /**
         * Process-wide list of packages reported as malicious. It is filled by the scan listener
         * and from the last_vrirus_package_name preference, and read to suppress the removal
         * dialog.
         */
        private val virusPackages: ArrayList<String> = ArrayList()
        /**
         * Returns the same instance rather than a copy, so callers add to the shared list
         * directly.
         */
        fun getVirusPackages(): ArrayList<String> {
            return virusPackages
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent != null && context != null) {
            // Broadcasts that arrive before the user has agreed are dropped without any
            // processing.
            if (!PreferenceHelper.isAgreed()) {
                return
            }
            // The work runs on the RxJava io scheduler, away from the main thread that onReceive
            // uses. The emitter is never signalled, and any Throwable is only logged, so one bad
            // package never crashes the receiver.
            Observable.create(object : ObservableOnSubscribe<Any> {
                override fun subscribe(it: ObservableEmitter<Any>) {
                    try {
                        handlePackageChange(context, intent)
                    } catch(t: Throwable) {
                        Logger.logStackTrace(t)
                    }
                }
            }).subscribeOn(Schedulers.io()).subscribe()
        }

    }

    fun handlePackageChange(context: Context, intent: Intent) {
        // The data string is the package URI, so "package:com.example.app" becomes
        // "com.example.app".
        val pkgName = intent.dataString.replace("package:", "")
        // EXTRA_REPLACING is true for the removed/added pair sent during an update, which lets
        // both branches skip upgrades.
        val isUpgrade = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)
        when (intent.action) {
            // Only first installs are scanned; the result arrives later through VirusScanListener.
            Intent.ACTION_PACKAGE_ADDED -> if (!isUpgrade) {
                //处理VirusScanListener
                VirusEngine.open(context, null).isVirus(pkgName, VirusScanListener(context, pkgName))
                if (AppInstallNotifyUtils.shouldShowHypersensitiveNotify(context, pkgName)) {
                    // This empty check comes after the scan call, so it only guards the app-lock
                    // prompt.
                    if (TextUtils.isEmpty(pkgName)) {
                        return
                    }

                    Logger.forTag("jdoe").debug("=====startApplockDialog pgk = %s", pkgName)
                    ApplockInstallActivity.start(context, pkgName)
                }
            }
            Intent.ACTION_PACKAGE_REMOVED -> {

                // 监听包名删除
                if (isUpgrade) {
                    return
                }

                // 保存删除的包名
                var event = PackageEvent()
                event.packageName = pkgName
                // Deletes the stored virus record for the package, then notifies EventBus
                // subscribers through a PackageEvent carrying the package name.
                VirusInfoDao(context).deleteRecord(pkgName)
                EventBus.getDefault().post(event)


                try {
                    // queryResult(1) is cast to ProcessResult. Any failure, including a wrong type
                    // or a missing result, is swallowed so that removal handling continues.
                    var residualResult = JunkManager.getInstance().queryResult(1) as ProcessResult
                    residualResult.removePackage(pkgName)
                } catch (e1: Exception) {
                }

                // While a junk scan is running, no residual dialog is shown.
                if (JunkConfig.isScanning()) {
                    return
                }

                // 获取病毒通知包名
                var virusPkgName = PreferenceHelper.get("last_vrirus_package_name", "default") as String
                // A name saved under last_vrirus_package_name is moved into the in-memory list,
                // and the preference is reset to "default" so the name is consumed only once.
                if (!"default".equals(virusPkgName)) {
                    getVirusPackages().add(virusPkgName)
                    PreferenceHelper.put("last_vrirus_package_name", "default")
                }

                // Removing a package that was flagged as malicious shows no residual-cleanup
                // dialog.
                if (getVirusPackages().indexOf(pkgName) >= 0) {
                    return
                }
                val dialogUnInstallTime = PreferenceHelper.get("dialog_uninstall_time", "default")
                // If dialog_uninstall_time matches TimeUtils.getTodayDate(), nothing is shown.
                // This code only reads that preference and never writes it.
                if (dialogUnInstallTime.equals(TimeUtils.getTodayDate())) {
                    return
                }


                val amsg = context.getString(R.string.uninstall_app_residual_nojunk_content, pkgName);
                // Builds a style-105 dialog whose positive button runs CleanJunkButtonListener.
                NotificationDialogActivity.DialogBuilder(context).setStyle(105)
                        .setTitle(context.getString(R.string.uninstall_app_residual_title))
                        .setContent(amsg)
                        .setIconRes(R.drawable.uninstall_app_dialog_icon)
                        .setPositiveText(context.getString(R.string.notify_dailty_button_clean))
                        .setCallback(CleanJunkButtonListener(context))
                        .show()
            }

        }
    }

    /**
     * Receives the real-time scan result for one installed package. If the context is null, the
     * result is ignored.
     */
    private class VirusScanListener : IRealTimeScanListener {
        private val packageName: String
        private val context: Context?

        constructor(context: Context?, packageName: String) {
            this.context = context
            this.packageName = packageName
        }


        override fun onScanRealTimeComplete(info: ScanInfo) {
            if (context == null) return
            when (info.state) {

                // State 1 marks a malicious app, and other states are ignored. The warning opens
                // and the package is recorded only when real_time_protect_enable is true. With
                // protection off, a later uninstall still shows the residual dialog.
                1 -> {// 恶意应用
                    if (PreferenceHelper.get("real_time_protect_enable", false) as Boolean) {
                        VirusInstallActivity.launch(context, packageName, info.virusName, info.riskLevel.toString())
                        getVirusPackages().add(packageName)
                    }

                }

            }

        }

    }
}
