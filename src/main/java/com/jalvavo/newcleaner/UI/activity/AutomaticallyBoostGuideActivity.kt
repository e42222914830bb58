/*
 * Feature guide that turns automatic boost on or off. The state is stored in the
 * "automatically_boost_enable" preference, which defaults to false. Activating writes true,
 * schedules this screen to finish, shows a toast, and goes to the main screen if the guide was
 * opened from the splash screen. Tapping the already enabled button asks for confirmation first,
 * and only the "disable" choice writes false and resets the button.
 */
package com.jalvavo.newcleaner.UI.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.jalvavo.newcleaner.MyApplication
import com.jalvavo.newcleaner.R

class AutomaticallyBoostGuideActivity : BaseFeatureGuideActivity(),View.OnClickListener {
    companion object {
        fun start(caller: Activity,isFromSplash : kotlin.Boolean) {
            val intent = Intent(caller, AutomaticallyBoostGuideActivity::class.java)
            intent.putExtra("activity_is_from_splash",isFromSplash)
            caller.startActivity(intent)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun isButtonEnabled(): Boolean {
        return preferences.getBoolean("automatically_boost_enable", false)
    }

    override fun initContent() {
        appIcon?.setImageResource(R.drawable.ic_feature_guide_autoboost_icon)
        appName?.text = getString(R.string.setting_item_automatically_boost_title)
        appAd?.text = getString(R.string.feature_guide_ad_descrip)
        appDescrip?.text = getString(R.string.feature_guide_automatically_boost_descrip)
        appDescriptionTitle?.text = getString(R.string.feature_guide_automatically_boost_descrip_title)
    }


    /**
     * The positive button is the "not now" choice and leaves the feature on. The negative button
     * is the disable choice.
     */
    override fun onEnabledButtonClick() {
        NotificationDialogActivity.DialogBuilder(this)
                .setStyle(101).setTitle(getString(R.string.dialog_disable_boost_title))
                .setContent(getString(R.string.dialog_disable_boost_content))
                .setPositiveText(getString(R.string.feature_guide_botton_not_now))
                .setNegativeText(getString(R.string.feature_guide_botton_disable))
                .setCallback(object : NotificationDialogActivity.ButtonListener {
                    override fun onNegative() {
                        appButton.setBackgroundResource(R.drawable.common_bottom_button)
                        appButton.text = getString(R.string.feature_guide_botton)
                        // Sets the preference to false so that isButtonEnabled reports the feature
                        // as off.
                        preferences.edit().putBoolean("automatically_boost_enable", false).save()
                    }
                    override fun onPositive() {}
                }).show()
    }

    override fun onButtonActivated() {
        preferences.edit().putBoolean("automatically_boost_enable", true).save()
        scheduleFinish()
        // The toast uses the application context because this activity has just been scheduled to
        // finish.
        Toast.makeText(MyApplication.getInstance(), getString(R.string.guide_auto_boost_enable_tips), Toast.LENGTH_LONG).show()
        navigateToMainIfFromSplash()
    }

}
