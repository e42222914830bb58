/*
 * Drives the memory boost screen. On activity creation it shows current memory use, starts a
 * BoostViewMode scan, and scales the shown percentage by scan progress. When the scan result
 * arrives, a background circle animation runs after 500 ms. It then either hands the found items
 * to a processing fragment that cleans them and records boost history, or goes straight to the
 * result. Both paths end in showBoostResult, which shows the result page at once or, when a
 * pre-result interstitial is ready, waits until BoostResultAd's onAdClosed.
 */
package com.jalvavo.newcleaner.UI.antivirus

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jalvavo.basemodule.stat.EventLogger
import com.jalvavo.basemodule.util.UiUtils
import com.jalvavo.newcleaner.R
import com.jalvavo.newcleaner.UI.font.FontProvider
import com.jalvavo.newcleaner.UI.activity.BoostActvity
import com.jalvavo.newcleaner.UI.customview.BackGroudView
import com.jalvavo.newcleaner.UI.util.ActivityFragmentManager
import com.jalvavo.newcleaner.UI.util.ProtectedTimeHandler
import com.jalvavo.newcleaner.UI.util.ResultAnimator
import com.jalvavo.newcleaner.ViewMode.BoostViewMode
import com.jalvavo.newcleaner.adsdk.AdHolder
import com.jalvavo.newcleaner.adsdk.AdSdk
import com.jalvavo.newcleaner.boost.BoostHistory
import com.jalvavo.newcleaner.boost.BoostInfoUtil
import com.jalvavo.newcleaner.boost.JunkItem
import com.jalvavo.newcleaner.boost.ProcessCondition
import com.jalvavo.newcleaner.scan.ScanType
import com.jalvavo.newcleaner.junk.data.JunkDataStats
import kotlinx.android.synthetic.main.fragment_boost.*

class BoostFragment : BaseFragment() {

    // Carries the delayed result runnable; onDestroy removes every pending message so that
    // runnable cannot touch views after the fragment is gone.
    private val handler = Handler()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_boost, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        boost_num.typeface = FontProvider.getTypeface()
        val totalKB = JunkDataStats.getTotalMemory()
        val freeKB = JunkDataStats.getAvailableMemory()
        val occupiedSize = totalKB - freeKB - BoostHistory.getBoostedSize()
        tv_occupied.text = Formatter.formatFileSize(activity, occupiedSize) + "/" + Formatter.formatFileSize(activity, totalKB)
        val total = "%"
        boost_num.text = (occupiedSize * 100.0f / totalKB).toInt().toString()
        boost_num.append(UiUtils.createSizedText(total, 17))
        tv_number.alpha = 0.0f
        val viewModel = ViewModelProviders.of(this).get(BoostViewMode::class.java)
        viewModel.scanResultLiveData.observe(this, object : Observer<List<JunkItem>> {
            override fun onChanged(item: List<JunkItem>?) {
                // The isActivityFinished check inside runs after the 500 ms delay, so a host that
                // finished in the meantime is skipped.
                handler.postDelayed(object : Runnable {
                    override fun run() {
                        if (isActivityFinished) {
                            return
                        }


                        val backgroundColor: Int
                        // `item?.isEmpty() != false` is true for both null and an empty list,
                        // giving the home color; only a non-empty list gets the virus-scan color.
                        if (item?.isEmpty() != false) {
                            backgroundColor = ResultAnimator.getHomeCircleColor()
                        } else {
                            backgroundColor = ResultAnimator.getScanVirusColor()
                        }
                        // The circle starts at the centre of boost_acr_view, computed from its
                        // left and bottom edges in the parent's coordinates.
                        bg_view.startAnimation(boost_acr_view.width / 2 + boost_acr_view.left,
                                boost_acr_view.bottom - boost_acr_view.height / 2,
                                backgroundColor, object : BackGroudView.AnimationCallback {
                            override fun onFinished() {
                                // The same null-as-empty rule applies: only a non-empty list goes
                                // to cleaning. Otherwise the result is shown as scan-only with an
                                // empty size text, which showResultPage turns into the generic
                                // description.
                                if (item?.isEmpty() == false) {
                                    startBoost(activity, item!!)
                                } else {
                                    showBoostResult(activity, false, true, "")
                                }

                            }
                        })
                    }
                }, 500)

            }
        })

        // Built once and appended on every progress update.
        val textSpan = UiUtils.createSizedText("%", 17)
        viewModel.progressLiveData.observe(this, object : Observer<Float> {
            override fun onChanged(item: Float?) {
                boost_acr_view.setProgress(item!!)
                // The number is occupiedSize * item / totalKB, so it reaches the full percentage
                // only at a progress of 100; with 2500 of 4000 occupied, a progress of 50 shows
                // 31.
                boost_num.text = (occupiedSize * item / totalKB).toInt().toString()
                boost_num.append(textSpan)
            }
        })

        // The condition is met only while the host activity is not finishing, and it also stores
        // that answer in met.
        viewModel.startScan(object : ProcessCondition() {

            override fun isMet(): Boolean {
                met = !isActivityFinished
                return met
            }
        })

    }

    override fun onDestroy() {
        stopAnimations()
        super.onDestroy()
    }

    private fun stopAnimations() {
        // Passing null removes all callbacks and messages, including a result runnable still
        // waiting out its 500 ms.
        handler.removeCallbacksAndMessages(null)
        tv_number?.animate()?.cancel()
    }

    companion object {

        /**
         * Each showBoostResult call replaces this, so the field always refers to the latest ad
         * holder.
         */
        private var interstitialAd: AdHolder? = null


        private fun startBoost(activity: FragmentActivity?, itemList: List<JunkItem>) {
            if (activity == null || activity.isFinishing) {
                return
            }

            // BoostActvity is refreshed before the processing fragment that runs the cleaning is
            // shown.
            ActivityFragmentManager.getInstance().refreshActivity(BoostActvity::class.java)
            val callback = BoostResultCallback(activity, itemList)
            var processingFragment: CommonProcessingFragment? = CommonProcessingFragment.newInstance(callback)
            ActivityFragmentManager.getInstance().showFragment(activity, processingFragment)
        }

        /**
         * Builds the processing screen for the found items, wires observers for the clean result
         * and pending items, and only then starts cleaning.
         */
        private class BoostResultCallback(private val activity: FragmentActivity, private val list: List<JunkItem>) : CommonProcessingFragment.ProcessingUi() {
            override fun onReady(fragment: Fragment, processingViews: CommonProcessingFragment.ProcessingViews?) {
                if (activity.isFinishing) {
                    return
                }
                setupProcessing(R.drawable.ic_booster, ResultAnimator.getScanVirusColor(), activity.resources.getString(R.string.boost_stop_app_), "")
                animateBackground(null, ResultAnimator.getScanVirusColor(), ResultAnimator.getHomeCircleColor(), BoostViewMode.getSecondDelay())
                ResultAnimator.startTranslateLoop(processingViews!!.processingView, fragment, processingViews.iconView)
                // This is the activity-scoped view model, a different instance from the
                // fragment-scoped one that ran the scan, so the cleaning state and its observers
                // live with the activity.
                val viewModel = ViewModelProviders.of(activity).get(BoostViewMode::class.java)
                viewModel.cleanResultLiveData.observe(activity, object : Observer<List<JunkItem>> {
                    override fun onChanged(it: List<JunkItem>?) {
                        // The released size is taken from the list handed to this callback, not
                        // from the list delivered to this observer.
                        setBottomTexts(BoostInfoUtil.formatTotalSize(list) + " " + activity.resources.getString(R.string.boost_memory), activity.resources.getString(R.string.boost_released))
                        showResult(object : Runnable {
                            override fun run() {
                                if (activity.isFinishing) {
                                    return
                                }
                                val sz = BoostInfoUtil.formatTotalSize(list)
                                // The formatted size decides the wording on the result page, since
                                // a text of two or more characters is inserted into the booster
                                // description.
                                showBoostResult(activity, false, false, sz)
                            }
                        }, ProtectedTimeHandler.getResultTitle(activity), object : ProcessCondition() {

                            override fun isMet(): Boolean {
                                met = !activity.isFinishing
                                return met
                            }
                        })
                    }
                })
                viewModel.pendingItemsLiveData.observe(activity, object : Observer<List<JunkItem>> {
                    override fun onChanged(itemList: List<JunkItem>?) {
                        if (!activity.isFinishing) {
                            // Each batch of pending items is saved to boost history with the value
                            // 1, and only while the host is active.
                            val info = BoostHistory.BoostRecorderHelper.fromList(itemList)
                            BoostHistory.saveBoostInfo(info, 1)
                        }
                    }
                })

                // Started after both observers are attached, so results and pending items from
                // cleaning are received.
                viewModel.cleanItems(object : ProcessCondition() {

                    override fun isMet(): Boolean {
                        met = !activity.isFinishing
                        return met
                    }
                }, list)
            }
        }

        /**
         * Opens the boost result page once the interstitial shown before it closes.
         */
        private class BoostResultAd(private val activity: FragmentActivity, private val isMemoryClean: Boolean, private val isJustScan: Boolean, private val boostedSizeDesc: String) : AdHolder() {
            override fun onAdClosed(type: Int) {
                // It unregisters itself before opening the page, so a later interstitial close
                // does not open the result page again.
                AdSdk.removeInterstitialCallback(this)
                if (!activity.isFinishing) showResultPage(activity, isMemoryClean, isJustScan, boostedSizeDesc)
            }
        }

        fun showBoostResult(activity: FragmentActivity?, isMemoryClean: Boolean, isJustScan: Boolean, boostedSizeDesc: String) {
            if (activity == null || activity.isFinishing) {
                return
            }

            interstitialAd = BoostResultAd(activity, isMemoryClean, isJustScan, boostedSizeDesc)

            // When an ad is ready, showResultPage is not called here; the result page then depends
            // on the callback, registered only then.
            if (AdSdk.isAdReady(AdSdk.TYPE_PRE_RESULT_INTERSTITIAL, "")) {
                AdSdk.addInterstitialCallback(interstitialAd as AdSdk.InterstitialCallback)
            } else {
                // Without an interstitial the result page is shown right away
                showResultPage(activity, isMemoryClean, isJustScan, boostedSizeDesc)
            }

            // Logged on both paths, whether the result page is shown now or after the ad closes.
            EventLogger.logEvent("Boost_result")
        }

        private fun showResultPage(activity: FragmentActivity, isMemoryClean: Boolean, isJustScan: Boolean, boostedSize: String) {
            val title = activity.resources.getString(R.string.boost_result_title)
            // A size text shorter than two characters, such as the empty text from the scan-only
            // path, selects the generic description.
            val content = if (boostedSize.length < 2) activity.resources.getString(R.string.boost_result_desc_2) else activity.resources.getString(R.string.result_content_booster, boostedSize)

            val metrics = CommonProcessingFragment.getTitleMetrics(activity)

            // The first two title metrics are passed to ResultFragment as Int values, along with
            // the booster scan type's ordinal and the chosen content.
            ActivityFragmentManager.getInstance().showFragment(activity, ResultFragment.newInstance(ScanType.BOOSTER.ordinal, content, metrics[0].toInt(), metrics[1].toInt()))
            ActivityFragmentManager.getInstance().refreshActivity(BoostActvity::class.java)
            // The status bar takes the same home circle color used as the background for an empty
            // scan result.
            UiUtils.setStatusBarColor2(activity, ResultAnimator.getHomeCircleColor())

        }
    }
}
