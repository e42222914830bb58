/*
 * Shows the CPU temperature, starts a CPU scan through CPUScanViewModel and moves on to a result
 * page once the scan result arrives. onActivityCreated fills the header, observes the view model's
 * result and only then starts the scan. Each result drives updateArcView, which plays a background
 * animation centred on top_view and tinted by whether any items were found. When the animation
 * ends, a non-empty list opens CpuResultFragment with the stored temperature; a null or empty list
 * goes through showResult, which may wait for an interstitial ad to close before showing
 * ResultFragment.
 */
package com.jalvavo.newcleaner.UI.antivirus

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jalvavo.basemodule.stat.EventLogger
import com.jalvavo.basemodule.util.UiUtils
import com.jalvavo.newcleaner.R
import com.jalvavo.newcleaner.UI.font.FontProvider
import com.jalvavo.newcleaner.UI.activity.CpuCoolerActivity
import com.jalvavo.newcleaner.UI.customview.BackGroudView
import com.jalvavo.newcleaner.UI.util.ActivityFragmentManager
import com.jalvavo.newcleaner.UI.util.ResultAnimator
import com.jalvavo.newcleaner.ViewMode.CPUScanViewModel
import com.jalvavo.newcleaner.adsdk.AdHolder
import com.jalvavo.newcleaner.adsdk.AdSdk
import com.jalvavo.newcleaner.cpu.CpuDataUtils
import com.jalvavo.newcleaner.boost.JunkItem
import com.jalvavo.newcleaner.boost.ProcessCondition
import com.jalvavo.newcleaner.scan.ScanType
import kotlinx.android.synthetic.main.fragment_cpu_cooler.*

class CpuCoolerFragment : BaseFragment(){
    private var rootView:View ?=null
    // Read once in onActivityCreated and later handed to CpuResultFragment, where showScanPage
    // unwraps it with !!, so it is set before the scan is started.
    private var temperature:Int ?= null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView =  inflater.inflate(R.layout.fragment_cpu_cooler,container,false)
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        temperature = CpuDataUtils.getTemperature()
        tv_temp.setTypeface(FontProvider.getTypeface())
        top_view.setProgress(0f)
        // The converted reading becomes the main text, and the unit is appended after it as a
        // separately sized span of 17.
        tv_temp.text = CpuDataUtils.convertTemperature(temperature!!).toString()
        tv_temp.append(UiUtils.createSizedText(CpuDataUtils.getTemperatureUnit(), 17))

        val cpuScanViewModel = ViewModelProviders.of(this).get(CPUScanViewModel::class.java)
        // Each delivered result, possibly null, goes to updateArcView, and the observer follows
        // this fragment's lifecycle.
        cpuScanViewModel.result.observe(this, Observer<List<JunkItem>> {
            updateArcView(it)
        })

        cpuScanViewModel.scan(object : ProcessCondition(){
            override fun whetherFinished(): Boolean {
                // The condition stores the negation of isActivityFinished in finished and returns
                // that same value.
                finished = !isActivityFinished
                return finished
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The safe call skips the release when top_view cannot be found.
        top_view?.releaseAnimator()
    }

    private fun updateArcView(data: List<JunkItem>?){
        // Centre of top_view in its parent's coordinates: left 40 with width 200 gives x = 140,
        // and the animation starts from this point.
        val x = top_view.left + top_view.width/2
        val y = top_view.top + top_view.height/2
        val color = Actions.countResults(data)

        bg_view.startAnimation(x,y,color,object:BackGroudView.AnimationCallback{
            override fun onFinished() {
                // A null or empty list goes to the result flow with no junk and isJunkCleaned =
                // true, which selects cpu_result_desc_2 in showResultPage.
                if(data!=null && data.size > 0){
                    Actions.showScanPage(activity,data, temperature)
                }else{
                    Actions.showResult(activity, isHasJunk = false, isJunkCleaned = true, junkSize = 0)
                }
            }
        })
    }

    companion object Actions{
        /**
         * Kept in the companion, so it is shared by every fragment instance and replaced on each
         * showResult call.
         */
        private var sharedAdHolder: AdHolder?=null
        private fun getAdHolder(): AdHolder? {
            return sharedAdHolder
        }

        private fun getAdHolderOf(holder: AdHolder?) {
            sharedAdHolder = holder
        }

        private fun showScanPage(activity: FragmentActivity?, data: List<JunkItem>, temperature: Int?) {
            // Skips navigation when the animation callback fires after the activity is gone or
            // finishing.
            if (activity == null || activity.isFinishing)
                return

            ActivityFragmentManager.getInstance().refreshActivity(CpuCoolerActivity::class.java)
            var fragment = CpuResultFragment()
            fragment.setData(data, temperature!!)
            ActivityFragmentManager.getInstance().showFragment(activity, fragment)
        }

        fun showResult(activity: FragmentActivity?, isHasJunk: Boolean, isJunkCleaned: Boolean, junkSize: Int) {
            if (activity == null || activity.isFinishing)
                return

            // onAdClosed unregisters this holder before navigating, so a later close event cannot
            // open the result page a second time.
            val holder = object : AdHolder() {
                override fun onAdClosed(type: Int) {
                    AdSdk.removeInterstitialCallback(this)
                    showResultPage(activity, isHasJunk, isJunkCleaned, junkSize)
                }
            }
            // This stores the holder in sharedAdHolder, which the registration below reads back
            // through getAdHolder.
            getAdHolderOf(holder)
            // The callback is registered only when the interstitial is shown, and removes itself
            // when it closes. Without a ready interstitial the result page is shown right away
            if (AdSdk.isAdReady(AdSdk.TYPE_PRE_RESULT_INTERSTITIAL,"")) {
                AdSdk.addInterstitialCallback(getAdHolder())
            } else {
                showResultPage(activity, isHasJunk, isJunkCleaned, junkSize)
            }

            // Logged on both paths, whether or not the page waits for the ad to close.
            EventLogger.Companion.logEvent("Cooler_result")
        }

        private fun showResultPage(activity: FragmentActivity, isHasJunk: Boolean, isJunkCleaned: Boolean, junkSize: Int) {
            val resString: String
            val contentString = activity.resources.getString(R.string.cpu_result_title)
            // cpu_result_desc_1 is chosen only when both flags are false.
            if (isHasJunk || isJunkCleaned) {
                resString = activity.resources.getString(R.string.cpu_result_desc_2)
            } else {
                resString = activity.resources.getString(R.string.cpu_result_desc_1)
            }

            val sizes = CommonProcessingFragment.getTitleMetrics(activity)
            // The first two title metrics, truncated to Int, go with the CPUCOOLER ordinal and the
            // chosen description.
            ActivityFragmentManager.getInstance().showFragment(activity, ResultFragment.newInstance(ScanType.CPUCOOLER.ordinal, resString, sizes[0].toInt(), sizes[1].toInt()))
            ActivityFragmentManager.getInstance().refreshActivity(CpuCoolerActivity::class.java)
            UiUtils.setStatusBarColor2(activity, ResultAnimator.getHomeCircleColor())
        }

        private fun countResults(data: List<JunkItem>?): Int {
            val resultColor: Int
            // Home circle colour for the result-page path and scan-virus colour for the
            // detail-list path, matching the branch taken when the animation ends.
            if (data == null || data.isEmpty()) {
                resultColor = ResultAnimator.getHomeCircleColor()
            } else {
                resultColor = ResultAnimator.getScanVirusColor()
            }
            return resultColor
        }
    }

}
