/*
 * Shows a guide screen for one feature; subclasses supply the four abstract hooks. onCreate binds
 * a fixed layout, styles the action button from isButtonEnabled, reads whether the screen came
 * from the splash, and only then calls initContent. Clicking the button calls onEnabledButtonClick
 * when the feature is enabled. Otherwise the button switches to the gray enabled look and
 * onButtonActivated runs. Closing or pressing back opens MainActivity only for screens started
 * from the splash.
 */
package com.jalvavo.newcleaner.UI.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.baron.MPSharedPreferences.MPPreferenceManager
import com.baron.MPSharedPreferences.MultiProcessSharedPreferences
import com.jalvavo.newcleaner.R

abstract class BaseFeatureGuideActivity : AppCompatActivity(), View.OnClickListener {

    companion object {
        const val FINISH_MESSAGE = 800

        fun launch(caller: Activity) {
            caller.startActivity(Intent(caller, BaseFeatureGuideActivity::class.java))
        }
    }

    lateinit var appName: TextView
    lateinit var appDescriptionTitle: TextView
    lateinit var appAd: TextView
    lateinit var appDescrip: TextView
    lateinit var appIcon: ImageView
    lateinit var appButton: Button
    lateinit var preferences: MultiProcessSharedPreferences
    var fromSplash = false

    /**
     * Only a FINISH_MESSAGE finishes the activity; other messages are ignored. onDestroy clears
     * the queue, so a pending finish cannot run after destruction.
     */
    protected val handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            val what = msg?.what
            if (what == FINISH_MESSAGE) {
                this@BaseFeatureGuideActivity.finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feature_guide)
        setSupportActionBar(null)
        // Opened before initContent, so subclass hooks can read it there.
        preferences = MPPreferenceManager.getSharedPreferences("ultra_cleaner", Context.MODE_PRIVATE)
        appName = findViewById(R.id.feature_guide_app_name) as TextView
        val fontTypeface = Typeface.createFromAsset(assets, "Cyrillic.ttf")
        appName.typeface = fontTypeface
        appDescriptionTitle = findViewById(R.id.feature_guide_app_title) as TextView
        appAd = findViewById(R.id.feature_guide_app_ad) as TextView
        appDescrip = findViewById(R.id.feature_guide_app_descrip) as TextView
        appIcon = findViewById(R.id.feature_guide_app_icon) as ImageView
        appButton = findViewById(R.id.feature_guide_botton) as Button
        (findViewById(R.id.feature_guide_close) as ImageView).setOnClickListener(this)
        appButton.setOnClickListener(this)
        // These are the same gray background and text that onClick applies on activation, so an
        // enabled feature looks the same on reopening.
        if (isButtonEnabled()) {
            appButton.setBackgroundResource(R.drawable.common_bottom_button_gray)
            appButton.text = getString(R.string.feature_guide_botton_enabled)
        } else {
            appButton.setBackgroundResource(R.drawable.common_bottom_button)
            appButton.text = getString(R.string.feature_guide_botton)
        }
        // This flag is read before initContent, so subclasses see it, and it is false when the
        // extra is absent.
        fromSplash = intent.getBooleanExtra(
                "activity_is_from_splash", false)

        initContent()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.feature_guide_botton -> {
                if (isButtonEnabled()) {
                    onEnabledButtonClick()
                } else {
                    // The button is restyled before the hook runs. The next click calls
                    // onEnabledButtonClick only if isButtonEnabled then returns true.
                    appButton.setBackgroundResource(R.drawable.common_bottom_button_gray)
                    appButton.text = getString(R.string.feature_guide_botton_enabled)
                    onButtonActivated()
                }
            }
            R.id.feature_guide_close -> {
                // Main is started before this screen finishes, so a user coming from the splash
                // lands on it rather than leaving the app.
                navigateToMainIfFromSplash()
                finish()
            }
        }
    }


    fun scheduleFinish() {
        // The delay is 800 ms. Because onDestroy clears the handler, leaving earlier cancels it.
        handler.sendEmptyMessageDelayed(FINISH_MESSAGE, 800)
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onBackPressed() {
        // super finishes the activity first; MainActivity is then started only when fromSplash is
        // set.
        super.onBackPressed()
        navigateToMainIfFromSplash()

    }

    fun navigateToMainIfFromSplash() {
        if (fromSplash) {
            startActivity(Intent(this, MainActivity::class.java))
        }
    }

    abstract fun isButtonEnabled(): Boolean
    abstract fun initContent()
    abstract fun onEnabledButtonClick()
    abstract fun onButtonActivated()

    private var viewCache:HashMap<Int,View>? = null
    /**
     * Each id is looked up once and kept until clearViewCache runs.
     */
    open fun findCachedView(resId: Int):View?{
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var target = viewCache!![resId]
        if (target == null) {
            target = findViewById(resId)
            viewCache!![resId] = target
        }
        return target
    }

    open fun clearViewCache(){
        viewCache?.clear()
    }
}
