/*
 * Hosts the virus scan screen: a translucent status bar, a toolbar with an up arrow, and a
 * VirusScanFragment added to fragment_container. onCreate also passes its own class to
 * FeatureActivities.finishOthers and posts a NotifyEvent with code 1105 on the default EventBus.
 * Two starters exist: one from an Activity and one from any Context.
 */
package com.jalvavo.newcleaner.UI.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.WindowManager
import com.jalvavo.newcleaner.R
import com.jalvavo.newcleaner.UI.antivirus.VirusScanFragment
import com.jalvavo.newcleaner.UI.util.FeatureActivities
import com.jalvavo.newcleaner.notifyclean.event.NotifyEvent
import de.greenrobot.event.EventBus
import kotlinx.android.synthetic.main.activity_antivrius.*

class AntivriusActivity : BaseActivity() {
    companion object {
        fun start(caller: Activity) = caller.startActivity(Intent(caller, AntivriusActivity::class.java))

        /**
         * FLAG_ACTIVITY_NEW_TASK is required when startActivity is called from a non-Activity
         * Context such as a service or the application.
         */
        fun launchNewTask(caller: Context) {
            val intent = Intent(caller, AntivriusActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            caller.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window flags are set before super.onCreate and setContentView so that they apply when
        // the decor is first built.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        )
        super.onCreate(savedInstanceState)
        FeatureActivities.finishOthers(javaClass)
        setContentView(R.layout.activity_antivrius)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        setTitle(com.jalvavo.newcleaner.R.string.virus_scanning)
        supportFragmentManager.beginTransaction()
            .add(R.id.fragment_container,
                VirusScanFragment.newInstance("param1", "param2")
            ).commit()
        // The event is posted each time onCreate runs, including after the activity is recreated.
        EventBus.getDefault().post(NotifyEvent(1105))
    }

    override fun onOptionsItemSelected(item: MenuItem?) :Boolean {
        val id = item!!.itemId
        if (id == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

}
