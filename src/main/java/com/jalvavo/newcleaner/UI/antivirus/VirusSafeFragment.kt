/*
 * Shows the antivirus result screen: it pulses an icon, reveals a title, and then hands off to
 * ResultFragment, possibly after an interstitial ad. onViewCreated starts the processing view and
 * the pulse. It also either sets the background color or animates it, depending on the mode
 * argument. The pulse AnimatorSet restarts itself until count reaches 2, and only then calls
 * showResultAfterDelay. That method fades in the title and, 900 ms later, registers an
 * interstitial callback stored in adListener. It shows ResultFragment at once when no ad is ready,
 * and otherwise when the ad closes.
 */
package com.jalvavo.newcleaner.UI.antivirus

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jalvavo.basemodule.stat.EventLogger
import com.jalvavo.newcleaner.R
import com.jalvavo.newcleaner.UI.activity.BaseActivity
import com.jalvavo.newcleaner.UI.font.FontProvider
import com.jalvavo.newcleaner.UI.util.ActivityFragmentManager
import com.jalvavo.newcleaner.UI.util.ColorEvaluator
import com.jalvavo.newcleaner.adsdk.AdHolder
import com.jalvavo.newcleaner.adsdk.AdSdk
import com.jalvavo.newcleaner.scan.ScanType
import kotlinx.android.synthetic.main.fragment_virus_safe.*

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class VirusSafeFragment : BaseFragment() {
    /**
     * Read from ARG_PARAM1 in onCreate; only the value "safe" is tested, and any other value,
     * including null, takes the animated background branch.
     */
    private var mode: String? = null
    private var extra: String? = null
    /**
     * Number of finished pulses; the second finished pulse triggers the result, so writing to this
     * public field from outside changes how many pulses play.
     */
    var count = 0
    /**
     * Kept so the callback can be unregistered once ResultFragment is shown, after which it is set
     * back to null.
     */
    private var adListener: AdHolder? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            mode = arguments!!.getString(ARG_PARAM1)
            extra = arguments!!.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_virus_safe, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as BaseActivity).setStatusBarColor(-1)
        // Started here and stopped in onDestroyView.
        processing_view.start()
        playIconPulse()
        // The nullable equals returns false for a null mode, so a missing argument animates the
        // background.
        if (mode.equals("safe")) {
            safe_parent.setBackgroundColor(resources.getColor(R.color.boost_bg_color))
        } else {
            startBackgroundAnimation()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Safe call because the synthetic view reference can already be null once the view is
        // destroyed.
        processing_view?.stop()
    }

    fun startBackgroundAnimation() {
        // Runs from the scan color to the same boost color the "safe" branch sets directly, so
        // both paths end on one color; the evaluator set next computes the values in between.
        val animator = ValueAnimator.ofInt(resources.getColor(R.color.scan_virus_color), resources.getColor(R.color.boost_bg_color))
        animator.setEvaluator(ColorEvaluator.getInstance())
        // Null-safe because updates can still arrive after the view is destroyed.
        animator.addUpdateListener { animation ->
            safe_parent?.setBackgroundColor(animation.animatedValue as Int)
        }
        animator.duration = 2000
        animator.start()
    }

    fun playIconPulse() {

        // Scale grows from 0.625 to 1 while alpha falls from 1 to 0, so the icon swells and fades
        // together over the set's 1000 ms.
        var map = ValueAnimator.ofFloat(0.625f, 1f)
        map.addUpdateListener {
            if (isActivityFinished) return@addUpdateListener
            if (iv_icon_scale == null) return@addUpdateListener
            iv_icon_scale.scaleX = it.animatedValue as Float
            iv_icon_scale.scaleY = it.animatedValue as Float
            iv_icon_scale.invalidate()

        }

        var alpha = ValueAnimator.ofFloat(1f, 0f)
        alpha.addUpdateListener {
            if (iv_icon_scale == null) return@addUpdateListener
            iv_icon_scale.alpha = it.animatedValue as Float
        }


        var set = AnimatorSet()
        set.duration = 1000
        set.play(map).with(alpha)
        set.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {

            }

            // Trace: first end gives count 1, so the set restarts after a 500 ms delay; second end
            // gives count 2, so showResultAfterDelay runs and the set is not restarted.
            override fun onAnimationEnd(animation: Animator?) {
                if (isActivityFinished || iv_icon_scale == null) return
                iv_icon_scale.visibility = View.GONE
                count++
                // Pulse the icon twice before revealing the result
                if (count >= 2) {
                    showResultAfterDelay()
                } else {
                    set.startDelay = 500
                    set.start()
                }

            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationStart(animation: Animator?) {
                // Makes the icon visible again, because each end hides it.
                iv_icon_scale?.visibility = View.VISIBLE
            }

        })
        set.start()

    }

    fun showResultAfterDelay() {
        // Returns early if the fragment is no longer attached to a fragment manager.
        if (fragmentManager == null) return
        showResultTitle()
        iv_icon_scale.postDelayed(object : Runnable {

            override fun run() {
                // The delayed runnable can fire after the activity finishes or the view is gone,
                // so it exits early then.
                if (activity == null || activity?.isFinishing!! || tv_big == null) return
                // Show the result once the interstitial at position 101 is closed
                adListener = object : AdHolder() {
                    override fun onAdClosed(posType: Int) {
                        if (isActivityFinished) return
                        if (posType == 101) {
                            ActivityFragmentManager.getInstance().registerActivity(getActivity(), R.id.fragment_container)
                            // tv_big's text size in pixels, truncated to Int, and its top offset
                            // are passed on to ResultFragment.
                            ActivityFragmentManager.getInstance().showFragment(
                                    getActivity(),
                                    ResultFragment.newInstance(ScanType.ANTIVIRAS.ordinal, "",
                                            tv_big.getTextSize().toInt(),
                                            tv_big.getTop())
                            )
                            AdSdk.removeInterstitialCallback(this)
                            adListener = null
                        }
                    }
                }
                // Registered before the readiness check, so when an ad is ready, the result waits
                // for onAdClosed with posType 101, and the callback then unregisters itself.
                AdSdk.addInterstitialCallback(adListener)
                // No interstitial to wait for: show the result right away
                if (!AdSdk.isAdReady(AdSdk.TYPE_PRE_RESULT_INTERSTITIAL, "")) {
                    ActivityFragmentManager.getInstance().registerActivity(getActivity(), R.id.fragment_container)
                    ActivityFragmentManager.getInstance().showFragment(
                            getActivity(),
                            ResultFragment.newInstance(ScanType.ANTIVIRAS.ordinal, "",
                                    tv_big.getTextSize().toInt(),
                                    tv_big.getTop())
                    )
                    // Unregisters the callback just added, so a later ad close cannot show
                    // ResultFragment a second time.
                    AdSdk.removeInterstitialCallback(adListener)
                    adListener = null
                }
                // Logged once per run, whether or not an ad is shown.
                EventLogger.logEvent("Antivirus_result")

            }
        }, 900)


    }

    fun showResultTitle() {
        // Fades out the icon and processing view while the title fades in from alpha 0 with the
        // provided typeface.
        iv_icon.animate().alpha(0f).start()
        processing_view.animate().alpha(0f).start()

        tv_big.alpha = 0f
        tv_big.typeface = FontProvider.FontHolder.getTypeface()
        tv_big.text = resources.getString(R.string.result_title_antivirus)
        tv_big.animate().alpha(1f).start()
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                VirusSafeFragment().apply {
                    // Stored as arguments so that onCreate can read both values back, including
                    // after the fragment is recreated.
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }
}
