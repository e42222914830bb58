/*
 * Shows the smart-lock feature guide by filling the hooks of BaseFeatureGuideActivity. The
 * button's state comes from the "smart_lock_enable" preference. Activating stores true, shows a
 * toast, goes to the main screen when the launch came from the splash screen, and schedules
 * finishing. Clicking the already-enabled button asks for confirmation before storing false. start
 * passes isFromSplash under the "activity_is_from_splash" extra.
 */
package com.jalvavo.newcleaner.UI.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.jalvavo.newcleaner.MyApplication
import com.jalvavo.newcleaner.R

class SmartLockGuideActivity: BaseFeatureGuideActivity(),View.OnClickListener{
    companion object {

        fun start(caller: Activity,isFromSplash:Boolean) {
            val intent = Intent(caller, SmartLockGuideActivity::class.java)
            intent.putExtra("activity_is_from_splash",isFromSplash)
            caller.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }


    override fun initContent() {
        appIcon?.setImageResource(R.drawable.ic_feature_guide_smartlock_icon)
        appName?.text = getString(R.string.fragment_tools_smartlocker_title)
        appAd?.text = getString(R.string.feature_guide_ad_descrip)
        appDescrip?.text = getString(R.string.feature_guide_smartlock_descrip)
        appDescriptionTitle?.text = getString(R.string.setting_smart_lock_descrip)
    }

    override fun isButtonEnabled(): Boolean {
        // This is the same key SettingActivity reads for its smart-lock switch, so a change made
        // here shows there on its next onResume.
        return preferences.getBoolean("smart_lock_enable",false)
    }

    override fun onButtonActivated() {
        // apply writes in the background; the toast uses the application instance, so it outlives
        // this activity after the scheduled finish.
        preferences.edit().putBoolean("smart_lock_enable",true).apply()
        Toast.makeText(MyApplication.getCurrentInstance(),getString(R.string.guide_smart_locker_enable_tips),Toast.LENGTH_LONG).show()
        navigateToMainIfFromSplash()
        scheduleFinish()
    }

    override fun onEnabledButtonClick() {
        NotificationDialogActivity.DialogBuilder(this)
                .setStyle(101)
                .setTitle(getString(R.string.dialog_disable_smartlock_title))
                .setContent(getString(R.string.dialog_disable_smartlock_content))
                .setPositiveText(getString(R.string.feature_guide_botton_not_now))
                .setNegativeText(getString(R.string.feature_guide_botton_disable))
                .setCallback(object : NotificationDialogActivity.ButtonListener {
                    // "Not now" leaves the setting and button unchanged.
                    override fun onPositive() {

                    }
                    // Disabling restores the button's default background and label before clearing
                    // the flag, so the screen shows the off state without being recreated.
                    override fun onNegative() {
                        appButton.setBackgroundResource(R.drawable.common_bottom_button)
                        appButton.text = getString(R.string.feature_guide_botton)
                        preferences.edit().putBoolean("smart_lock_enable",false).apply()
                    }
                }).show()
    }
}
