/*
 * Shows a splash screen that fades in the app name, then places a splash ad into a container and
 * fades it in. Once the fade ends, a close icon and a 3-second circular countdown appear, and the
 * countdown finishing opens MainActivity. The ad is shown at creation on versions before M, or
 * after the window's enter animation on M and later. Tapping the countdown, pressing back, coming
 * back to the screen after leaving it, or getting no ad all go straight to MainActivity and finish
 * this screen.
 */
package com.jalvavo.newcleaner.UI.activity

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.support.v4.view.ViewCompat
import android.support.v7.app.AppCompatDelegate
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.jalvavo.newcleaner.R
import com.jalvavo.newcleaner.UI.widget.CircleTextProgressbar
import com.jalvavo.newcleaner.adsdk.AdSdk
import com.jalvavo.newcleaner.remoteconfig.UltraRemoteConfigHelper

class SplashAdActivity : BaseActivity(), View.OnClickListener {

    /**
     * Runs at construction, before onCreate inflates the layout, so vector drawables referenced
     * from resources in that layout can load through AppCompat.
     */
    init {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    }

    var stateValue = 0

    lateinit var progressBar: CircleTextProgressbar
    lateinit var countDownLayout : FrameLayout
    lateinit var headIcon:ImageView
    lateinit var HeadappName: TextView
    lateinit var adView: FrameLayout
    lateinit var rootLayout: RelativeLayout
    lateinit var adClose : ImageView
    /**
     * Stays false until the first onResume, so only a later resume (the user coming back after
     * onPause) skips the splash.
     */
    private var hasResumed = false

    val secondMillis = 1 * 1000
    /**
     * Multiplied by secondMillis to give the countdown length: 3 * 1000 = 3000 ms.
     */
    var countDownSeconds = 3

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        setContentView(R.layout.activity_splash_ad)

        UltraRemoteConfigHelper.refreshIfExpired(this)

        progressBar = findViewById<CircleTextProgressbar>(R.id.splash_ad_progress_bar)
        countDownLayout = findViewById<FrameLayout>(R.id.splash_ad_count_down)
        headIcon = findViewById<ImageView>(R.id.splash_ad_head_icon)
        HeadappName = findViewById<TextView>(R.id.splash_ad_app_name)
        adView = findViewById<FrameLayout>(R.id.splash_ad_view)
        rootLayout = findViewById<RelativeLayout>(R.id.splash_ad_root)

        ViewCompat.setTransitionName(headIcon, "splash_ad_head_icon")
        ViewCompat.setTransitionName(HeadappName, "splash_ad_app_name")
        ViewCompat.setTransitionName(adView, "splash_ad_view")

        adClose = findViewById<ImageView>(R.id.splash_ad_close)

        // Tapping the countdown area skips the rest of the ad.
        countDownLayout.setOnClickListener(this)

        progressBar.setOutLineColor(Color.TRANSPARENT)
        progressBar.setProgressColor(resources.getColor(R.color.splash_progress_bar_color))
        progressBar.setProgressLineWidth(4)
        progressBar.setProgress(0)
        progressBar.setTimeMillis((secondMillis * countDownSeconds).toLong())
        progressBar.setProgressType(CircleTextProgressbar.ProgressType.COUNT)

        // The progress value reaching exactly 100 marks the end of the countdown and triggers the
        // move to MainActivity.
        progressBar.setProgressListener(1, object : CircleTextProgressbar.OnProgressListener {
            override fun onProgress(what: Int, progress: Int) {
                if (progress == 100) {
                    openMainActivity()
                }
            }
        })

        val typeface = Typeface.createFromAsset(assets, "Cyrillic.ttf")
        HeadappName.setTypeface(typeface)
        fadeInAppName()
        // Before Android M the ad is shown right away; later versions wait for the enter animation
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            showAdView()
        }
    }

    override fun onResume() {
        super.onResume()
        // A second resume means the countdown was stopped in onPause, so the screen moves on
        // instead of restarting it.
        if (hasResumed) {
            openMainActivity()
        } else {
            hasResumed = true
        }
    }

    override fun onClick(v: View?) {

        when (v?.id) {
            R.id.splash_ad_count_down -> {
                openMainActivity()
            }
        }
    }

    /**
     * On M and later this is where the ad first appears, so each version range shows it only once.
     */
    override fun onEnterAnimationComplete() {
        super.onEnterAnimationComplete()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            showAdView()
        }
    }

    override fun onBackPressed() {
        openMainActivity()
    }

    /**
     * Reached from the countdown end, a tap, back, a repeat resume or a missing ad; finish()
     * removes the splash from the back stack.
     */
    fun openMainActivity() {
        startActivity(Intent(this@SplashAdActivity, MainActivity::class.java))
        finish()
    }

    /**
     * Hides the countdown and stops the bar so it cannot reach 100 and navigate while the screen
     * is in the background.
     */
    override fun onPause() {
        super.onPause()
        countDownLayout.visibility = View.GONE
        progressBar.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Runs only after the ad fade-in ends, so the 3000 ms countdown starts counting after the ad
     * is fully visible.
     */
    fun revealCloseControls() {
        adClose.visibility = View.VISIBLE
        progressBar.visibility = View.VISIBLE
        progressBar.setInCircleColor(resources.getColor(R.color.splash_progress_bar_circle_color))
        progressBar.start()
    }

    fun showAdView() {
        countDownLayout.visibility = View.VISIBLE
        adView.visibility = View.VISIBLE
        // A null view means no ad is available, and the splash is then skipped.
        val view = AdSdk.getAdView(AdSdk.TYPE_SPLASH, "")
        if (view != null) {
            // Clears earlier children so the container holds just this ad view.
            adView.removeAllViews()
            adView.addView(view)
            fadeInAdView()
        } else {
            openMainActivity()
        }
    }

    /**
     * Raises the ad's alpha from 0 to 1 over 1000 ms, then calls revealCloseControls in
     * onAnimationEnd.
     */
    fun fadeInAdView() {
        val animator: ValueAnimator = ValueAnimator.ofFloat(0f, 1f)
        animator.setDuration(1000)
        var fraction = 0f
        animator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animator: ValueAnimator) {
                fraction = animator.animatedFraction
                adView.alpha = fraction
            }
        })
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(p0: Animator?) {
                revealCloseControls()
            }

            override fun onAnimationCancel(p0: Animator?) {
            }

            override fun onAnimationRepeat(p0: Animator?) {
            }

            override fun onAnimationStart(p0: Animator?) {
            }

        })
        animator.start()
    }

    /**
     * Fades the app name in over 1200 ms, invalidating the view each frame so every alpha step is
     * drawn.
     */
    fun fadeInAppName() {
        val animator: ValueAnimator = ValueAnimator.ofFloat(0f, 1f)
        animator.setDuration(1200)
        animator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animator: ValueAnimator) {
                HeadappName.alpha = animator.animatedFraction
                HeadappName.invalidate()
            }
        })
        animator.start()
    }
}
