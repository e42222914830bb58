/*
 * Boost screen. It finishes other feature screens, dismisses the keyguard and sets the toolbar as
 * an up-enabled action bar. It then registers with the fragment manager so BoostFragment fills
 * fragment_container unless ProtectedTimeHandler handles the boost. It cancels main notifications
 * and posts NotifyEvent 1104 on the event bus. Leaving by back or the up arrow starts MainActivity
 * when none is tracked.
 */
package com.jalvavo.newcleaner.UI.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import com.jalvavo.basemodule.util.ActivityTracker
import com.jalvavo.newcleaner.R
import com.jalvavo.newcleaner.UI.antivirus.BoostFragment
import com.jalvavo.newcleaner.UI.util.FeatureActivities
import com.jalvavo.newcleaner.UI.util.ActivityFragmentManager
import com.jalvavo.newcleaner.UI.util.ProtectedTimeHandler
import com.jalvavo.newcleaner.notification.NotificationController
import com.jalvavo.newcleaner.notifyclean.event.NotifyEvent
import de.greenrobot.event.EventBus

class BoostActvity : BaseActivity() {

    companion object {
        fun launch(caller: Activity) {
            val intent = Intent(caller, BoostActvity::class.java)
            caller.startActivity(intent)
        }


        /**
         * This is for non-activity callers. NEW_TASK is required to start from such a context, and
         * CLEAR_TOP closes activities above an existing instance.
         */
        fun launch(context: Context) {
            val intent = Intent(context, BoostActvity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This dismisses a non-secure keyguard when the screen shows.
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
        FeatureActivities.finishOthers(this.javaClass)
        setContentView(R.layout.activity_boost_actvity)

        // The toolbar is looked up through this class's own cache override, after the layout is
        // set.
        val toolbar = findCachedView(R.id.toolbar) as Toolbar?
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar!!.setDisplayHomeAsUpEnabled(true)
        actionBar.setTitle(R.string.home_boost_button)

        //replace fragment
        ActivityFragmentManager.getInstance().registerActivity(this, R.id.fragment_container)
        // A true result from handleBoost skips the default BoostFragment.
        if (!ProtectedTimeHandler.handleBoost(this)) {
            ActivityFragmentManager.getInstance().showFragment(this, BoostFragment())
        }
        NotificationController.cancelMainNotifications(applicationContext)
        EventBus.getDefault().post(NotifyEvent(1104))
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val id = item!!.itemId
        when (id) {
            // The up arrow reuses onBackPressed, so both exits restart MainActivity the same way.
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // This check avoids opening a second MainActivity when one is already tracked.
        if (!ActivityTracker.getInstance().hasActivity(MainActivity::class.java)) {
            MainActivity.start(applicationContext)
        }

    }


    private var viewCache19:HashMap<Int,View>? = null
    override fun findCachedView(resId: Int):View?{
        if (viewCache19 == null) {
            viewCache19 = HashMap()
        }
        var target = viewCache19!![resId]
        if (target == null) {
            target = findViewById(resId)
            viewCache19!![resId] = target
        }
        return target
    }

    override fun clearViewCache(){
        viewCache19?.clear()
    }
}
