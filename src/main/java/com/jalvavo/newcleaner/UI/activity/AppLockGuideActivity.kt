/*
 * Feature guide for app lock, built on BaseFeatureGuideActivity hooks. The enabled state comes
 * from the "app_lock_enable" preference, which defaults to false. Activating the feature opens the
 * lock activity with the GUIDE analytics source and then schedules this screen to finish.
 */
package com.jalvavo.newcleaner.UI.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.jalvavo.newcleaner.R
import com.jalvavo.newcleaner.applock.AppLockHelper
import com.jalvavo.newcleaner.applock.common.analytics.AnalyticsSource

class AppLockGuideActivity : BaseFeatureGuideActivity(), View.OnClickListener {
    companion object {
        fun start(caller: Activity, isFromSplash: kotlin.Boolean) {
            val intent = Intent(caller, AppLockGuideActivity::class.java)
            // The "activity_is_from_splash" extra records whether the caller was the splash
            // screen.
            intent.putExtra("activity_is_from_splash", isFromSplash)
            caller.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun isButtonEnabled(): Boolean {
        return preferences.getBoolean("app_lock_enable", false)

    }

    /**
     * Safe calls skip any header view that is null. appButton is used without them in the methods
     * below.
     */
    override fun initContent() {
        appIcon?.setImageResource(R.drawable.ic_feature_guide_applock_icon)
        appName?.text = getString(R.string.fragment_tools_applock_title)
        appAd?.text = getString(R.string.feature_guide_ad_descrip)
        appDescrip?.text = getString(R.string.feature_guide_applock)
        appDescriptionTitle?.text = getString(R.string.guide_feature_descrip_title)
    }

    /**
     * Only restores the default button look and label. Unlike the auto boost guide, it writes no
     * preference and shows no dialog.
     */
    override fun onEnabledButtonClick() {
        appButton.setBackgroundResource(R.drawable.common_bottom_button)
        appButton.text = getString(R.string.feature_guide_botton)
    }

    override fun onButtonActivated() {
        AppLockHelper.startLockActivity(this, AnalyticsSource.GUIDE)
        scheduleFinish()
    }

}
