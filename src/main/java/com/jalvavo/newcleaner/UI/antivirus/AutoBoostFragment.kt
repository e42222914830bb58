/*
 * Runs an automatic boost over a list of junk items on one screen, then shows its result.
 * onActivityCreated closes the activity when there are no items. Otherwise it requests an ad,
 * sizes the arc and wires three LiveData streams from AutoBoostViewModel, then starts the boost
 * with a stop condition tied to the activity finishing. Progress updates drive the arc and percent
 * text, and a status update saves boost history. A message update swaps in the result text, allows
 * back and schedules closing after five seconds; onDestroy clears both the ad listener and that
 * pending close.
 */
package com.jalvavo.newcleaner.UI.antivirus

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.CardView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.jalvavo.basemodule.util.AppModeSwitch
import com.jalvavo.basemodule.util.UiUtils
import com.jalvavo.newcleaner.R
import com.jalvavo.newcleaner.UI.font.FontProvider
import com.jalvavo.newcleaner.UI.activity.AutoBoostActivity
import com.jalvavo.newcleaner.UI.customview.BoostArcProgessView
import com.jalvavo.newcleaner.ViewMode.AutoBoostViewModel
import com.jalvavo.newcleaner.adsdk.AdSdk
import com.jalvavo.newcleaner.boost.BoostHistory
import com.jalvavo.newcleaner.boost.BoostInfoUtil
import com.jalvavo.newcleaner.boost.JunkItem
import com.jalvavo.newcleaner.boost.ProcessCondition

class AutoBoostFragment : BaseFragment(){

    /**
     * Must be set before onActivityCreated runs: null or empty ends the screen at once, and its
     * size is the app count shown in both description texts.
     */
    var items: List<JunkItem>? = null
    private val handler = Handler()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_auto_boost, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (items.isNullOrEmpty()) {
            activity?.finish()
            return
        }
        // The listener is registered before the slot is requested, so a load reported for it can
        // reach onAdLoaded; onDestroy unregisters it.
        AdSdk.addCallback(adListener)
        AdSdk.showAdInSlot(AdSdk.TYPE_AUTO_BOOST,5,"")

        view!!.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            activity?.finish()
        }
        view!!.findViewById<TextView>(R.id.tv_desc).text = getString(R.string.boost_stop_app_num, items?.size)

        // The arc is 160/360 of the screen width and square: on a 1080 px wide screen it is 1080 /
        // 360 * 160 = 480 px each way.
        view!!.findViewById<BoostArcProgessView>(R.id.progressView).layoutParams.width = ((AppModeSwitch.getScreenWidth(activity) / 360f)*160).toInt()
        view!!.findViewById<BoostArcProgessView>(R.id.progressView).layoutParams.height = view!!.findViewById<BoostArcProgessView>(R.id.progressView).layoutParams.width

        view!!.findViewById<TextView>(R.id.tv_percent).setTypeface(FontProvider.getTypeface())

        val viewModel = ViewModelProviders.of(this).get(AutoBoostViewModel::class.java)
        // Boost history is saved only while the activity is still running.
        viewModel.statusLiveData.observe(this, Observer {
            if (!isActivityFinished && items != null) {
                BoostHistory.saveBoostInfo(BoostHistory.BoostRecorderHelper.fromList(items!!), 4) }
        })

        viewModel.messageLiveData.observe(this, Observer {
            showResult()
            // The screen closes itself five seconds after the result; onDestroy removes this post
            // if the fragment goes first.
            handler.postDelayed({
                activity?.finish()
            }, 5000)

            if (!isActivityFinished && activity is AutoBoostActivity) {
                (activity as AutoBoostActivity).backAllowed = true }
        })

        // The used percent is read once here, so every progress update interpolates from this same
        // value.
        var unitPercent = UiUtils.createSizedText("%", 16)
        var percent = "${BoostInfoUtil.getUsedPercent()}"
        viewModel.progressLiveData.observe(this, Observer {
            // Progress 0 shows 90 plus a tenth of the used percent and progress 100 shows the used
            // percent itself; with 70 used, the text starts at 90 + 7 = 97, is about 90 - 13 + 7 =
            // 84 at 50 and ends at 63 + 7 = 70.
            view!!.findViewById<BoostArcProgessView>(R.id.progressView).setProgress(it!!)

            // Displayed percentage is interpolated from the used percentage as progress advances
            view!!.findViewById<TextView>(R.id.tv_percent).setText((90 + ((percent.toLong()*9L)/10L-90)*it/100 + percent.toLong()*1L/10L).toInt().toString())
            // The percent sign is appended as separately sized text after each number update.
            view!!.findViewById<TextView>(R.id.tv_percent).append(unitPercent)
        })

        // Each check also stores its answer in continueRunning, and the answer turns false once
        // the activity is finished.
        viewModel.startAutoBoost(items!!, object : ProcessCondition() {
            override fun shouldContinue(): Boolean {
                continueRunning = !isActivityFinished
                return continueRunning
            }
        })
    }

    /**
     * Crossfades the header from progress to result text: both lines fade out in 60 ms, and when
     * the title's fade ends the texts are replaced and both fade in over 150 ms.
     */
    private fun showResult() {
        view!!.findViewById<TextView>(R.id.tv_desc).animate().alpha(0f).setDuration(60).start()
        view!!.findViewById<TextView>(R.id.tv_title).animate().alpha(0f).setDuration(60).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                // The end callback can arrive after the activity has finished, when the views
                // should no longer be changed.
                if (isActivityFinished) return
                view!!.findViewById<TextView>(R.id.tv_title).setText(resources.getString(R.string.result_title_booster))
                view!!.findViewById<TextView>(R.id.tv_desc).text = resources.getString(R.string.auto_boost_result_desc, items?.size?.toString())

                // The listener is cleared because a view's animator keeps it for later animations,
                // and the fade-in ending would otherwise run this swap again.
                view!!.findViewById<TextView>(R.id.tv_title).animate().alpha(1f).setDuration(150).setListener(null).start()
                view!!.findViewById<TextView>(R.id.tv_desc).animate().alpha(1f).setDuration(150).setListener(null).start()
            }
        }).start()
    }

    override fun onDestroy() {
        super.onDestroy()
        AdSdk.removeCallback(adListener)
        // Passing null drops every pending runnable, including the delayed finish.
        handler.removeCallbacksAndMessages(null)
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Puts the auto-boost ad into the card container when a load with type 4 is reported; other
     * types and clicks are ignored.
     */
    val adListener = object : AdSdk.AdCallback {
        override fun onAdLoadedWithId(typeId: Int, id: String?) {
        }
        override fun onAdLoaded(typeId: Int) {
            if (4 == typeId) {
                val adView = AdSdk.getAdView(AdSdk.TYPE_AUTO_BOOST, "")
                adView?.let {
                    // Old content is removed first, so repeated loads leave a single ad view in
                    // the card.
                    view!!.findViewById<CardView>(R.id.ad_container).removeAllViews()
                    view!!.findViewById<CardView>(R.id.ad_container).addView(it)
                    view!!.findViewById<CardView>(R.id.ad_container).visibility = View.VISIBLE
                }
            }

        }
        override fun onAdClick(typeId: Int) {}
    }
}
