/*
 * Hosts NotificationListFragment in a fragment container and turns on the notification cleaner
 * preference when opened. The caller's "from" extra is stored as sourceId on creation and again on
 * every new intent. Back either goes to the main page or posts a NotifyEvent carrying that id,
 * then finishes. The options menu leads to NotificationListManageActivity with the same source.
 * onStart restarts the clean service once if CleanPreferences marks a clean as pending.
 */
package com.jalvavo.newcleaner.UI.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.WindowManager
import com.jalvavo.newcleaner.R
import com.jalvavo.newcleaner.UI.antivirus.NotificationListFragment
import com.jalvavo.newcleaner.UI.util.FeatureActivities
import com.jalvavo.newcleaner.UI.util.ActivityFragmentManager
import com.jalvavo.newcleaner.notification.NotificationController
import com.jalvavo.newcleaner.notifyclean.event.NotifyEvent
import com.jalvavo.newcleaner.notifyclean.modle.CleanPreferences
import com.jalvavo.newcleaner.notifyclean.util.AppUtils
import com.jalvavo.newcleaner.notifyclean.util.CleanServiceUtil
import com.jalvavo.newcleaner.notifyclean.util.EventBusHolder
import com.jalvavo.newcleaner.util.PreferenceHelper

class NotificationListActivity : BaseActivity() {
    private var fromSettings = false
    /**
     * Stays -1 when the launching intent has no "from" extra.
     */
    private var sourceId = -1
    private var menuRes: Int = 0

    init {
        // onCreateOptionsMenu inflates this menu only while it is non-zero.
        menuRes = R.menu.settings_menu
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window flags are added before super.onCreate so the translucent status bar and keyguard
        // dismissal are in place when the window is built.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
        super.onCreate(savedInstanceState)

        FeatureActivities.finishOthers(javaClass)

        setContentView(R.layout.activity_notificationlist)

        (findViewById(R.id.toolbar) as Toolbar).setSubtitle("")
        setSupportActionBar(findViewById(R.id.toolbar) as Toolbar)

        val actionBar = supportActionBar
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setHomeAsUpIndicator(R.drawable.icon_back_button)
            actionBar.setTitle(R.string.app_title)
            actionBar.elevation = 0f
        }

        readSourceFromIntent(intent)
        ActivityFragmentManager.getInstance().registerActivity(this, R.id.fragment_container)
        ActivityFragmentManager.getInstance().showFragment(this, NotificationListFragment())

        NotificationController.cancelNotification(this, 10006)
        // Written as true every time this screen is created.
        PreferenceHelper.put("notification_cleaner_enable", true)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later getIntent calls, such as the one in onOptionsItemSelected, see the
        // new extras rather than the first launch intent.
        setIntent(intent)
        readSourceFromIntent(intent)
    }

    /**
     * A null intent leaves sourceId as it was.
     */
    private fun readSourceFromIntent(intent: Intent?) {
        if (intent != null) {
            sourceId = intent.getIntExtra("from", -1)
        }
    }

    override
    fun onBackPressed() {
        // super.onBackPressed is not called; the explicit finish below closes the screen on both
        // branches.
        if (fromSettings) {
            AppUtils.goToMainPage(this@NotificationListActivity)
        } else {
            EventBusHolder.getBus().post(NotifyEvent(1004001, sourceId))
        }
        finish()
    }


    override
    fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (menuRes != 0) {
            val inflater = menuInflater
            inflater.inflate(menuRes, menu)
        }
        // Returning true keeps the menu shown even when nothing was inflated.
        return true
    }

    override
    fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item!!.itemId == android.R.id.home) {
            onBackPressed()
        } else if (item.itemId == R.id.action_notifyMan) {
            val intent = getIntent()
            // Reads the current intent, so after onNewIntent this matches sourceId.
            val source = intent.getIntExtra("from", -1)
            NotificationListManageActivity.start(this, source)
        }
        return super.onOptionsItemSelected(item)
    }

    override
    fun onDestroy() {
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // The flag is cleared before starting the service, so a later onStart does not start it
        // again unless the flag is set anew.
        if (CleanPreferences.isCleanPending(this)) {
            CleanPreferences.setCleanPending(this, false)
            CleanServiceUtil.start()
        }
    }
}
