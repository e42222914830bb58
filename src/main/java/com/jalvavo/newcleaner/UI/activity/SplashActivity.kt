/*
 * Runs the app's launch screen and decides where the user goes next. On first launch, when no
 * "more_use_day" time is stored, it shows a terms and privacy agreement whose button is enabled
 * only while the checkbox is ticked. On later launches it runs a one-second countdown on a Handler
 * and requests a splash ad. It then either hands off to SplashAdActivity with a shared-element
 * transition, starts one feature guide, or opens MainActivity. The pausedOrLeft flag blocks the ad
 * while the screen is paused or being left, and onDestroy drops pending Handler messages and the
 * ad callback.
 */
package com.jalvavo.newcleaner.UI.activity

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.app.ActivityCompat
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.util.Pair
import android.support.v7.app.AppCompatDelegate
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatCheckBox
import android.support.v7.widget.CardView
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.jalvavo.basemodule.stat.EventLogger
import com.jalvavo.newcleaner.R
import com.jalvavo.newcleaner.adsdk.AdSdk
import com.jalvavo.newcleaner.applock.common.PasswordManager
import com.jalvavo.newcleaner.applock.module.fingerprint.PermissionChecker
import com.jalvavo.newcleaner.boost.autoboost.BoostGuideState
import com.jalvavo.newcleaner.notification.NotificationController
import com.jalvavo.newcleaner.notifyclean.modle.CleanPreferences
import com.jalvavo.newcleaner.notifyclean.util.AppUtils
import com.jalvavo.newcleaner.notifyclean.util.NotifyCleanChecker
import com.jalvavo.newcleaner.remoteconfig.UltraRemoteConfigHelper
import com.jalvavo.newcleaner.util.ClickSpanMovementMethod
import com.jalvavo.newcleaner.util.PreferenceHelper

class SplashActivity : BaseActivity(), View.OnClickListener {

    lateinit var splashHeadLayout: LinearLayout

    lateinit var secondBottomLayout: RelativeLayout

    lateinit var fristBottomLayout: RelativeLayout

    /**
     * Number of countdown ticks handled so far. The ad cache is checked when it reaches 2, and the
     * countdown ends when it reaches maxCountDown.
     */
    var counter = 0

    /**
     * Delay in milliseconds between countdown ticks, and before the first one.
     */
    val secondMillis = 1000

    /**
     * Message.what codes for the Handler. They are message identifiers, not delays.
     */
    val countDownMessage = 800

    val finishMessage = 801

    /**
     * The first tick arrives at 1 s with counter 0. Counter rises by one per tick, so the tick
     * that sees 5 arrives about 6 s after onCreate and ends the countdown.
     */
    val maxCountDown = 5

    lateinit var adView: CardView

    lateinit var botton: Button

    lateinit var appicon: ImageView

    lateinit var headName: TextView

    var iconSize: Int = 0

    // Set while the splash is paused or left; the splash ad is then not shown.
    var pausedOrLeft: Boolean = false

    lateinit var privacyPolicyText: TextView

    lateinit var appName: TextView

    /**
     * Runs at construction, before onCreate inflates the layout, so compat vector drawables can be
     * used from resources.
     */
    init {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        UltraRemoteConfigHelper.refreshIfExpired(this)
        secondBottomLayout = findViewById<RelativeLayout>(R.id.splash_second_entry_bottom_layout)
        fristBottomLayout = findViewById(R.id.splash_frist_entry_bottom_layout) as RelativeLayout
        adView = findViewById(R.id.splash_ad_view) as CardView
        botton = findViewById(R.id.splash_botton) as Button
        privacyPolicyText = findViewById(R.id.splash_policy_tips) as TextView
        splashHeadLayout = findViewById(R.id.splash_app_head) as LinearLayout
        appicon = findViewById<ImageView>(R.id.splash_app_icon)
        headName = findViewById<TextView>(R.id.splash_head_name)
        botton.setOnClickListener(this)
        iconSize = resources.getDimension(R.dimen.dp_70).toInt()
        appName = findViewById<TextView>(R.id.splash_app_name)
        val mgr = assets
        val tf = Typeface.createFromAsset(mgr, "Cyrillic.ttf")
        appName.typeface = tf
        splashHeadLayout.visibility = View.VISIBLE
        // Tapping anywhere on the checkbox row flips the checkbox, which triggers the listener
        // below.
        findViewById<LinearLayout>(R.id.checkbox_parent).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<AppCompatCheckBox>(R.id.policy_checkbox).isChecked = !findViewById<AppCompatCheckBox>(R.id.policy_checkbox).isChecked
            }
        })

        // Keeps the continue button's enabled state equal to the checkbox state.
        findViewById<AppCompatCheckBox>(R.id.policy_checkbox).setOnCheckedChangeListener { buttonView, isChecked -> findViewById<AppCompatButton>(R.id.splash_botton).isEnabled = isChecked }

        // "more_use_day" holds the time the user agreed. The default -1 marks a user who has never
        // agreed, which selects the first-launch layout.
        val next = PreferenceHelper.get("more_use_day", -1L) as Long
        if (next <= 0) {
            fristBottomLayout.visibility = View.VISIBLE
            secondBottomLayout.visibility = View.GONE
            showPrivacyPolicy()
        } else {
            fristBottomLayout.visibility = View.GONE
            secondBottomLayout.visibility = View.VISIBLE
            // The countdown and ad request happen only for users who have already agreed.
            // First-launch users leave only through the button or Back.
            handler.sendEmptyMessageDelayed(countDownMessage, secondMillis.toLong())
            loadSplashAd()
        }
        EventLogger.log("SplashShow")
    }

    override fun onResume() {
        super.onResume()
        // Cleared on every resume, so an ad can be shown again after the user returns.
        pausedOrLeft = false
        NotificationController.sendOngoingNotify(this)
    }

    override fun onPause() {
        super.onPause()
        pausedOrLeft = true
    }

    /**
     * Agreeing stores the current time under "more_use_day", so the next launch takes the
     * countdown path.
     */
    override fun onClick(v: View?) {
        if (v != null) {
            if (v.id == R.id.splash_botton) {
                openMainActivity()
                PreferenceHelper.put("more_use_day", System.currentTimeMillis())
                PreferenceHelper.setAgreed()
                NotificationController.sendOngoingNotify(this)
            }
        }
    }

    /**
     * Before agreement, Back closes the app normally. After agreement, Back skips the ad and goes
     * straight to MainActivity.
     */
    override fun onBackPressed() {
        pausedOrLeft = true
        val next = PreferenceHelper.get("more_use_day", -1L) as Long
        if (next <= 0) {
            super.onBackPressed()
        } else {
            openMainActivity()
        }
    }

    /**
     * Drives both the countdown ticks and the delayed finish that follows the ad transition.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == countDownMessage) {
                // Checked before counter is incremented, so it fires on the tick that arrives
                // about 3 s in. showSplashAd clears pending messages, which stops the countdown.
                if (counter == 2) {
                    if (AdSdk.hasCachedAd(AdSdk.TYPE_SPLASH)) {
                        showSplashAd()
                    }
                }
                // Ends the countdown without re-posting, falling back to ad, guide or
                // MainActivity.
                if (counter >= maxCountDown) {
                    showAdOrNavigate()
                } else {
                    counter++
                    sendEmptyMessageDelayed(countDownMessage, secondMillis.toLong())
                }
            } else if (msg.what == finishMessage) {
                // Posted by showSplashAd once the ad activity has started.
                finish()
            }
        }
    }

    /**
     * Shows the ad as soon as placement 1 finishes loading, but only after at least two ticks. A
     * load that arrives earlier is picked up by the tick check or by showAdOrNavigate.
     */
    val adCallback: AdSdk.AdCallback = object : AdSdk.AdCallback {
        override fun onAdLoaded(placement: Int) {
            if (1 == placement && counter >= 2) {
                showSplashAd()
            }
        }

        override fun onAdLoadedWithId(placement: Int, id: String?) {
        }

        override fun onAdClick(placement: Int) {
        }
    }

    /**
     * Tries the ad first, then a feature guide, then MainActivity. showGuideIfNeeded finishes this
     * activity itself when it starts a guide.
     */
    fun showAdOrNavigate() {
        if (AdSdk.hasCachedAd(AdSdk.TYPE_SPLASH) && !pausedOrLeft) {
            showSplashAd()
        } else {
            if (showGuideIfNeeded().not()) {
                openMainActivity()
            }
        }
    }

    fun openMainActivity() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    fun loadSplashAd() {
        // The callback is registered before the request so that a load completing at once still
        // reaches adCallback.
        AdSdk.addCallback(adCallback)
        AdSdk.showAdInSlot(AdSdk.TYPE_SPLASH, 2, "")
    }

    /**
     * Does nothing while paused or leaving, so the ad never opens over another screen.
     */
    fun showSplashAd() {
        if (pausedOrLeft) {
            return
        }
        // Drops any pending countdown ticks so they cannot navigate again after the ad starts.
        handler.removeCallbacksAndMessages(null)
        // The transition names must match those on the matching views in SplashAdActivity for the
        // shared-element animation to pair them.
        ActivityCompat.startActivity(this, Intent(this, SplashAdActivity::class.java),
                ActivityOptionsCompat.makeSceneTransitionAnimation(this,
                        Pair.create(headName as View, "splash_ad_app_name"),
                        Pair.create(appicon as View, "splash_ad_head_icon"),
                        Pair.create(adView as View, "splash_ad_view")).toBundle())
        // Finishing is deferred by 800 ms rather than done at once, so this activity's views stay
        // in place while the transition starts.
        handler.sendEmptyMessageDelayed(finishMessage, 800)
    }

    /**
     * Shows at most one guide per 24 hours, trying them in order: auto boost, smart lock,
     * notification cleaner, app lock. Each guide is marked shown under its tag so it is skipped
     * next time. Returns true when a guide was started.
     */
    fun showGuideIfNeeded(): Boolean {
        var isGuided = false
        // 24 * 60 * 60 * 1000 = 86,400,000 ms since the last guide.
        if (CleanPreferences.isGuideEnabled(this) && System.currentTimeMillis() - CleanPreferences.getLastGuideTime() >= 24 * 60 * 60 * 1000) {
            // The auto boost guide is passed over once boost is enabled or its guide has been
            // shown.
            if (BoostGuideState.isEnabled() || CleanPreferences.isGuideShown(this, autoBoostTag)) { //smart lock
                // Holds the value of "smart_lock_enable". When it is true, or the smart lock guide
                // was already shown, the chain moves on to the notification cleaner.
                val smartLockOff = PreferenceHelper.get("smart_lock_enable", false) as Boolean
                if (smartLockOff
                        || CleanPreferences.isGuideShown(this, smartLockTag)
                        ) { //notification cleaner
                    // Needs the feature to be supported, the guide not yet shown, and notification
                    // listener access not yet granted.
                    if (NotifyCleanChecker.isSupported() && (CleanPreferences.isGuideShown(this, notiCleanerTag) == false) && AppUtils.isNotificationListenerEnabled(applicationContext) == false) {
                        CleanPreferences.setGuideShown(this, notiCleanerTag)
                        NotifyGuideActivity.start(this, true)
                        isGuided = true
                    } else { //app lock
                        // Offered when its guide was never shown and either no password is set or
                        // the permission is missing. If neither guide qualifies, no guide starts
                        // and the method returns false.
                        if ((CleanPreferences.isGuideShown(this, appLockTag) == false) // when notification cleaner guide is not shown, show applock.
                                && (PasswordManager.getInstance(this).havePwd() == false || (PermissionChecker.hasPermission(this) == false))) {
                            CleanPreferences.setGuideShown(this, appLockTag)
                            AppLockGuideActivity.start(this, true)
                            isGuided = true
                        }
                    }
                } else {
                    CleanPreferences.setGuideShown(this, smartLockTag)
                    SmartLockGuideActivity.start(this, true)
                    // Records when the smart lock guide was opened, in addition to the shared
                    // last-guide time.
                    PreferenceHelper.put("feature_guide_open_time", System.currentTimeMillis())
                    isGuided = true
                }
            } else {
                CleanPreferences.setGuideShown(this, autoBoostTag)
                AutomaticallyBoostGuideActivity.start(this, true)
                BoostGuideState.onGuideShown()
                isGuided = true
            }
        }
        // Saving the time restarts the 24-hour window. Finishing keeps the splash out of the back
        // stack behind the guide.
        if (isGuided)  {
            CleanPreferences.saveLastGuideTime()
            finish()
        }
        return isGuided
    }

    override fun onDestroy() {
        // Prevents a pending tick or finish message from running after destroy. The callback is
        // removed because AdSdk keeps a reference to it.
        handler.removeCallbacksAndMessages(null)
        AdSdk.removeCallback(adCallback)
        CleanPreferences.release(this)

        super.onDestroy()
    }

    /**
     * Replaces the literal markers "*%1$s*" and "*%2$s*" with the terms and policy titles. For
     * example, "Read *%1$s* and *%2$s*" with titles "Terms" and "Privacy" becomes "Read Terms and
     * Privacy". Each title is then made an underlined, clickable span.
     */
    fun showPrivacyPolicy() {
        val privacyPolicy = resources.getString(R.string.about_privacy_policy)
        val termOfUse = resources.getString(R.string.about_term_use)
        val format = resources.getString(R.string.splash_policy_tips)
        val privacy = format.replace("*%1\$s*", termOfUse).replace("*%2\$s*", privacyPolicy)

        val spannableString = SpannableStringBuilder(privacy)
        try {
            run {
                // indexOf finds the first occurrence. If a title is missing, the return exits
                // showPrivacyPolicy entirely, because run is inline, and the text view is left
                // unset.
                val startPosition = privacy.indexOf(termOfUse)
                val endPosition = startPosition + termOfUse.length
                if (startPosition < 0 || endPosition > spannableString.length)
                    return
                spannableString.setSpan(object : ClickableSpan() {
                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.color = this@SplashActivity.resources.getColor(R.color.more_item_text_color)
                        ds.isUnderlineText = true
                    }

                    override fun onClick(widget: View?) {
                        // The terms link passes false and the policy link below passes true to
                        // PrivacyPolicyActivity.start.
                        PrivacyPolicyActivity.start(this@SplashActivity, false)
                    }
                },
                        startPosition, endPosition, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            run {
                val startPosition = privacy.indexOf(privacyPolicy)
                val endPosition = startPosition + privacyPolicy.length
                if (startPosition < 0 || endPosition > spannableString.length)
                    return
                spannableString.setSpan(object : ClickableSpan() {
                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.color = this@SplashActivity.resources.getColor(R.color.more_item_text_color)
                        ds.isUnderlineText = true
                    }

                    override fun onClick(widget: View?) {
                        PrivacyPolicyActivity.start(this@SplashActivity, true)
                    }
                },
                        startPosition, endPosition, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            privacyPolicyText.text = spannableString
            // A movement method is needed so taps on the text reach the ClickableSpans.
            privacyPolicyText.movementMethod = ClickSpanMovementMethod.getInstance()
        } catch (ex: Exception) {
            // On any failure while building spans, shows the substituted text without links.
            privacyPolicyText.text = privacy
        }
    }

    /**
     * Keys under which CleanPreferences records that each guide has been shown.
     */
    val autoBoostTag = "autoBoost"
    val smartLockTag = "smartLock"
    val notiCleanerTag = "notiCleaner"
    val appLockTag = "appLock"
}
