/*
 * Cleaner screen, set up like the boost screen: it finishes other screens, builds an up-enabled
 * toolbar, cancels the clean notification and posts NotifyEvent 1103. onCreate adds no fragment.
 * Instead, each onResume checks the write-storage permission. When the permission is granted, it
 * shows the scan fragment. Without it, the permission is requested once, and later resumes show an
 * explanatory dialog. showCleanerFragment is reached from resume, the permission result and three
 * dialog callbacks, and fragmentShown lets it add the fragment at most once.
 */
package com.jalvavo.newcleaner.UI.activity

import android.Manifest
import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import com.jalvavo.basemodule.util.ActivityTracker
import com.jalvavo.basemodule.util.SystemUtils
import com.jalvavo.newcleaner.R
import com.jalvavo.newcleaner.UI.antivirus.ScanFragment
import com.jalvavo.newcleaner.UI.util.FeatureActivities
import com.jalvavo.newcleaner.UI.util.ActivityFragmentManager
import com.jalvavo.newcleaner.UI.util.ProtectedTimeHandler
import com.jalvavo.newcleaner.junk.utils.ActivityUtils
import com.jalvavo.newcleaner.notification.NotificationController
import com.jalvavo.newcleaner.notifyclean.event.NotifyEvent
import de.greenrobot.event.EventBus

class CleanerActivity : BaseActivity() {

    companion object {
        fun launch(caller: Activity) {
            val intent = Intent(caller, CleanerActivity::class.java)
            caller.startActivity(intent)
        }


        fun launch(context: Context) {
            val intent = Intent(context, CleanerActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            context.startActivity(intent)
        }
    }

    /**
     * onRequestPermissionsResult matches results against this code.
     */
    val permissionRequestCode = 100
    /**
     * This flag is set before the first request, so later resumes never ask the system again.
     */
    var permissionRequested = false
    var fragmentShown = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
        FeatureActivities.finishOthers(this.javaClass)
        setContentView(R.layout.activity_clean)
        val toolbar = findCachedView(R.id.toolbar) as Toolbar?
        setSupportActionBar(toolbar)
        val ab = supportActionBar
        ab!!.setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.result_toolbar_title_cleaner)
        NotificationController.cancelCleanNotify(applicationContext)
        EventBus.getDefault().post(NotifyEvent(1103))

    }


    /**
     * An exception from super.onResume is caught, so the permission check below still runs.
     */
    override fun onResume() {
        try {
            super.onResume()
        } catch (e: Exception) {
        }
        // Example: on the first resume without permission, the request is sent. A later resume
        // still without permission and with no fragment shows the dialog. Once the permission is
        // granted, the next resume shows the fragment.
        if (SystemUtils.hasStoragePermission(this)) {
            showCleanerFragment()
        } else if (!permissionRequested) {
            permissionRequested = true
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), permissionRequestCode)
        } else if (!fragmentShown) {
            showPermissionDialog()
        }
    }


    private fun showCleanerFragment() {
        // The flag is set first, so re-entry from any other path returns early. Reached from
        // dialog callbacks, the fragment shows even without the permission.
        if (!fragmentShown) {
            fragmentShown = true
            //replace fragment
            ActivityFragmentManager.getInstance().registerActivity(this, R.id.fragment_container)
            // A true result from handleCleaner skips ScanFragment.
            if (!ProtectedTimeHandler.handleCleaner(this)) {
                ActivityFragmentManager.getInstance().showFragment(this, ScanFragment.newInstance())
            }
        }
    }


    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val id = item!!.itemId
        when (id) {
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        if (!ActivityTracker.getInstance().hasActivity(MainActivity::class.java)) {
            MainActivity.start(applicationContext)
        }

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == permissionRequestCode) {
            // The dialog appears only for a denial where the system would not show a rationale.
            // Every other outcome, including a grant or empty results, goes to the fragment.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_DENIED && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog()
            } else {
                showCleanerFragment()
            }
        }
    }

    fun showPermissionDialog() {
        // The positive button opens the app settings. Negative, outside click and back all show
        // the fragment anyway.
        NotificationDialogActivity.DialogBuilder(this)
                .setStyle(103)
                .setTitle(getString(R.string.clean_feature_permission_tip_title))
                .setIconRes(R.drawable.ic_more_about_icon)
                .setContent(getString(R.string.clean_feature_permission_tip_content))
                .setPositiveText(getString(R.string.permissions_dialog_setting))
                .setCallback(object : NotificationDialogActivity.ButtonListener {
                    override fun onNegative() {
                        showCleanerFragment()
                    }

                    override fun onPositive() {
                        openAppSettings()
                    }
                })
                .setRootClickListener(object : NotificationDialogActivity.RootClickListener {
                    override fun onRootClick() {
                        showCleanerFragment()
                    }

                })
                .setBackPressedListener(object : NotificationDialogActivity.BackPressListener {
                    override fun onBack() {
                        showCleanerFragment()
                    }

                })
                .show()
    }


    /**
     * This targets the settings app's details page for this package. On return, onResume checks
     * the permission again and shows the fragment or the dialog.
     */
    fun openAppSettings() {
        val intent = Intent()
        intent.`package` = "com.android.settings"
        intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
        intent.data = Uri.fromParts("package", packageName, null)
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS or Intent.FLAG_ACTIVITY_NO_USER_ACTION or Intent.FLAG_ACTIVITY_NO_ANIMATION)
        ActivityUtils.startSafely(this, intent)
    }


    private var viewCache20:HashMap<Int,View>? = null
    /**
     * This method behaves like the base cache but keeps its entries in viewCache20.
     */
    override fun findCachedView(resId: Int):View?{
        if (viewCache20 == null) {
            viewCache20 = HashMap()
        }
        var target = viewCache20!![resId]
        if (target == null) {
            target = findViewById(resId)
            viewCache20!![resId] = target
        }
        return target
    }

    override fun clearViewCache(){
        viewCache20?.clear()
    }
}
