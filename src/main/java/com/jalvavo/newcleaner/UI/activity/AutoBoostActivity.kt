/*
 * The list is handed over through AutoBoostReadyManager.pendingProcesses, and clearing it on
 * finish keeps a later launch from reusing it.
 */
package com.jalvavo.newcleaner.UI.activity

import android.content.Intent
import android.os.Bundle
import com.jalvavo.newcleaner.MyApplication
import com.jalvavo.newcleaner.R
import com.jalvavo.newcleaner.UI.antivirus.AutoBoostFragment
import com.jalvavo.newcleaner.UI.util.ActivityFragmentManager
import com.jalvavo.newcleaner.boost.autoboost.AutoBoostReadyManager

/**
 * Shows the auto boost screen for the pending process list.
 */
class AutoBoostActivity : BaseActivity() {

    /**
     * Back presses are ignored while this is false; nothing in this class sets it to true.
     */
    var backAllowed = false

    companion object {
        /**
         * Started from the application context, so FLAG_ACTIVITY_NEW_TASK is required.
         */
        fun launch() {
            val intent = Intent(MyApplication.getInstance(), AutoBoostActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            MyApplication.getInstance().startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val processes = AutoBoostReadyManager.pendingProcesses
        // A null or empty list finishes the activity right away without inflating a layout.
        if (processes != null && !processes.isEmpty()) {
            setContentView(R.layout.activity_auto_boost)
            // The activity is registered with its container before showFragment is called.
            ActivityFragmentManager.getInstance().registerActivity(this, R.id.fragment_container)
            val fragment = AutoBoostFragment()
            fragment.items = processes
            ActivityFragmentManager.getInstance().showFragment(this, fragment)
        } else {
            finish()
        }
    }

    /**
     * Leaving the foreground ends the screen, so it is never resumed later with an old list.
     */
    override fun onStop() {
        super.onStop()
        finish()
    }

    /**
     * The shared list is cleared in both finish and onDestroy, which covers finishing by code and
     * destruction by the system; clearing twice is harmless.
     */
    override fun finish() {
        super.finish()
        AutoBoostReadyManager.pendingProcesses = null
    }

    override fun onDestroy() {
        super.onDestroy()
        AutoBoostReadyManager.pendingProcesses = null
    }

    override fun onBackPressed() {
        if (backAllowed) {
            super.onBackPressed()
        }
    }
}
