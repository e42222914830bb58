/*
 * Hosts the CPU cooling screen inside a fragment container. It is started either from an Activity
 * or from any Context through the two launch overloads. onCreate sets up the toolbar and registers
 * the activity with ActivityFragmentManager before any fragment is shown. CpuCoolerFragment is
 * shown only when ProtectedTimeHandler declines to handle the screen. Going back starts
 * MainActivity if the tracker holds none, so leaving this screen does not leave the user with no
 * main screen.
 */
package com.jalvavo.newcleaner.UI.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.WindowManager
import com.jalvavo.basemodule.util.ActivityTracker
import com.jalvavo.newcleaner.R
import com.jalvavo.newcleaner.UI.antivirus.CpuCoolerFragment
import com.jalvavo.newcleaner.UI.util.FeatureActivities
import com.jalvavo.newcleaner.UI.util.ActivityFragmentManager
import com.jalvavo.newcleaner.UI.util.ProtectedTimeHandler
import com.jalvavo.newcleaner.notification.NotificationController
import com.jalvavo.newcleaner.notifyclean.event.NotifyEvent
import de.greenrobot.event.EventBus

class CpuCoolerActivity : BaseActivity() {
    companion object Launcher {
        /**
         * An Activity caller starts this screen in its own task, so no flags are needed.
         */
        fun launch(caller: Activity) { caller.startActivity(Intent(caller, CpuCoolerActivity::class.java)) }
        fun launch(context: Context) {
            // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a
            // non-activity Context. FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance by
            // finishing the activities above it.
            val intent = Intent(context, CpuCoolerActivity::class.java).apply {
                this.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                this.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            context.startActivity(intent)
        }
    }

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Lets the window show over a non-secure keyguard.
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)

        FeatureActivities.finishOthers(javaClass)

        setContentView(R.layout.activity_cpu_cooler)

        setSupportActionBar(findViewById(R.id.toolbar) as Toolbar)
        // The `!!` is sound only because setSupportActionBar has just installed the toolbar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setTitle(R.string.result_toolbar_title_cpucooler)
        // Registration comes before the showFragment call below; keep this order when adding
        // fragments.
        ActivityFragmentManager.getInstance().registerActivity(this@CpuCoolerActivity,
                R.id.fragment_container)
        // Within 15 minutes of the last cooling the processing page shows instead of the scan.
        if (!ProtectedTimeHandler.handleCpuCooler(this)) {
            // When handleCpuCooler returns true, no fragment is added here.
            ActivityFragmentManager.getInstance().showFragment(this@CpuCoolerActivity, CpuCoolerFragment())
        }
        NotificationController.cancelUpdateNotify(applicationContext)
        EventBus.getDefault().post(NotifyEvent(1106))
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item!!.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // super.onBackPressed has already finished this activity, so this check decides whether
        // anything else remains to return to.
        if (!ActivityTracker.getInstance().hasActivity(MainActivity::class.java)) {
            MainActivity.start(applicationContext)
        }
    }

}
