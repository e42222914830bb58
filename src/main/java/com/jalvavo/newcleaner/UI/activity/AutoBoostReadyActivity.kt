/*
 * Shows the auto boost ready prompt: the view starts fully transparent, AutoBoostReadyManager gets
 * this activity and binds the content and buttons to the pending process list, and a 150 ms
 * fade-in runs after the first layout pass. The window animations are suppressed on resume and
 * pause, and back is disabled. Stopping the activity cancels the manager's countdown and dismisses
 * the prompt.
 */
package com.jalvavo.newcleaner.UI.activity

import android.os.Bundle
import android.view.View
import com.jalvavo.newcleaner.R
import com.jalvavo.newcleaner.boost.autoboost.AutoBoostReadyManager

class AutoBoostReadyActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val contentView = View.inflate(this@AutoBoostReadyActivity, R.layout.layout_auto_boost_ready, null)
        contentView.alpha = 0.0f
        setContentView(contentView)
        // The activity is registered with the manager before binding, so the manager has it before
        // any button can act.
        AutoBoostReadyManager.setActivity(this)
        AutoBoostReadyManager.bindContent(AutoBoostReadyManager.pendingProcesses, contentView)
        AutoBoostReadyManager.bindButtons(AutoBoostReadyManager.pendingProcesses, contentView)
        contentView.post(object : Runnable {
            override fun run() {
                // Skips the fade if the activity began finishing before the posted runnable ran.
                if (!isFinishing) {
                    contentView.animate().alpha(1.0f).setDuration(150L).start()
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Passing 0 for both animations turns off the window transition.
        overridePendingTransition(0, 0)
    }

    override fun onPause() {
        super.onPause()
        overridePendingTransition(0, 0)
    }

    override fun onBackPressed() {}

    override fun onStop() {
        super.onStop()
        AutoBoostReadyManager.cancelCountdown()
        AutoBoostReadyManager.dismiss()
    }
}
