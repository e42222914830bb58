/*
 * Fills the inherited guide screen's icon, title and description from notification-cleaning
 * resources. When onButtonActivated is called, it starts NtGuideAnimActivity and finishes itself.
 * The start helper is the way in, and it records whether the caller was the splash screen.
 */
package com.jalvavo.newcleaner.UI.activity

import android.app.Activity
import android.content.Intent
import com.jalvavo.newcleaner.R

class NotifyGuideActivity : BaseFeatureGuideActivity() {

    companion object Launcher {
        fun start(caller: Activity, isFromSplash: Boolean) {
            caller.startActivity(Intent(caller, NotifyGuideActivity::class.java).apply {
                // Stored under "activity_is_from_splash". onButtonActivated does not read this key
                // and always forwards from_splash as true.
                putExtra("activity_is_from_splash", isFromSplash)
            })
        }
    }

    override fun isButtonEnabled(): Boolean = false

    override fun onEnabledButtonClick() {

    }

    override fun initContent() {
        appIcon.setImageResource(R.drawable.ic_noti_clean_big)
        appName.setText(R.string.noti_guide_title)
        appDescriptionTitle.setText(R.string.noti_what_new_title)
        appDescrip.setText(R.string.noti_what_new_content)
    }

    override fun onButtonActivated() {
        val intent = Intent(this, NtGuideAnimActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        // Passes the caller's "from" code through unchanged; -1 means the launching intent carried
        // none.
        intent.putExtra("from", getIntent().getIntExtra("from", -1))
        intent.putExtra("from_splash", true)
        startActivity(intent)
        finish()
    }
}
