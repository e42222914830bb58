/*
 * Drives the home screen: it wires the feature buttons, fills red badges from a memory scan, a
 * stored virus count, the CPU temperature and EventBus events, and shows memory usage on each
 * resume. Clicking the main or small booster plays the booster layout's collapse sweep. This
 * fragment is the animation listener, so it opens the boost screen when the sweep ends, and
 * boostInProgress blocks other clicks in between. EventBus registration follows attach and detach,
 * but badge updates need the view, so each subscriber returns early without one. An idle handler
 * added in onCreate preloads junk config once the queue first goes idle.
 */
package com.jalvavo.newcleaner.UI.antivirus

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Looper
import android.os.MessageQueue
import android.text.TextUtils
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.baron.MPSharedPreferences.e
import com.jalvavo.basemodule.log.Logger
import com.jalvavo.basemodule.stat.EventLogger
import com.jalvavo.basemodule.util.ResultCallback
import com.jalvavo.newcleaner.R
import com.jalvavo.newcleaner.UI.activity.AntivriusActivity
import com.jalvavo.newcleaner.UI.activity.BoostActvity
import com.jalvavo.newcleaner.UI.activity.CleanerActivity
import com.jalvavo.newcleaner.UI.activity.CpuCoolerActivity
import com.jalvavo.newcleaner.UI.customview.HomeBoosterButton
import com.jalvavo.newcleaner.UI.font.FontProvider
import com.jalvavo.newcleaner.cpu.CpuDataUtils
import com.jalvavo.newcleaner.boost.BoostHistory
import com.jalvavo.newcleaner.boost.BoostInfoUtil
import com.jalvavo.newcleaner.boost.BoostLoader
import com.jalvavo.newcleaner.boost.JunkItem
import com.jalvavo.newcleaner.junk.scan.JunkConfig
import com.jalvavo.newcleaner.junk.data.JunkDataStats
import com.jalvavo.newcleaner.junk.data.JunkSizeEvent
import com.jalvavo.newcleaner.notifyclean.event.NotifyEvent
import com.jalvavo.newcleaner.util.PreferenceHelper
import com.jalvavo.newcleaner.util.ShortcutHelper
import de.greenrobot.event.EventBus
import de.greenrobot.event.Subscribe
import de.greenrobot.event.ThreadMode
import kotlinx.android.synthetic.main.home_page_layout.*

class HomeFragment: BaseFragment(), View.OnClickListener, HomeBoosterButton.OnAnimationFinishedListener {
    // Set when a booster click starts the sweep, and every click branch returns while it is true.
    // It is cleared when the animation finishes or in onStop, so a sweep cut short by leaving the
    // screen does not lock the buttons.
    private var boostInProgress = false
    var count = 0
    // Lets only the first non-empty JunkSizeEvent set the cleaner badge text. An empty size clears
    // the flag so the next non-empty one shows again.
    var cleanerCountShown = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without a parent, so the fragment manager attaches the returned view.
        return inflater.inflate(R.layout.home_page_layout, null)
    }

    // Returning false makes the queue drop this handler after one run, so the preload happens
    // once, at the first idle moment of the looper it was added to.
    class IdleTask : MessageQueue.IdleHandler {
        override fun queueIdle(): Boolean {
            JunkConfig.preload()
            return false
        }

    }

    private val idleHandler = IdleTask()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            // Uses the queue of the thread running onCreate. Failures are only logged, so the
            // preload is skipped rather than the fragment failing.
            val queue = Looper.myQueue()
            queue?.addIdleHandler(idleHandler)
        } catch (e: Throwable) {
            Logger.logStackTrace(e)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        homeBooster.setOnClickListener(this)
        cleaner.setOnClickListener(this)
        booster.setOnClickListener(this)
        antiviras.setOnClickListener(this)
        cpuCooler.setOnClickListener(this)
        boosterTitle.typeface = FontProvider.FontHolder.getTypeface()

        // While BoostHistory reports a boost active, no scan runs and the booster badge keeps its
        // layout state.
        if (!BoostHistory.isAnyBoostActive()) {
            BoostLoader.scan(object : ResultCallback<List<JunkItem>> {
                override fun onResult(value: List<JunkItem>?) {
                    // The scan result can arrive after the fragment is detached, its activity is
                    // finishing or its view is gone; the badge is not touched then.
                    val activity = this@HomeFragment.activity ?: return
                    if (activity.isFinishing) return
                    if (this@HomeFragment.view == null) return

                    if (value == null || value.isEmpty()) {
                        return
                    }

                    // Sums every item's memorySize. For example, three items of 512 KiB give
                    // 1,572,864 bytes, which passes the check below and is shown via
                    // Formatter.formatFileSize.
                    var total = 0L
                    value.forEach {
                        total += it.memorySize
                    }
                    // at least 1 MB
                    if (total >= (1 shl 20)) {
                        boosterCount.visibility = View.VISIBLE
                        boosterCount.text = Formatter.formatFileSize(activity, total)
                        boosterIcon.setBackgroundResource(R.drawable.ic_home_circle_red)
                    } else {
                        boosterCount.visibility = View.GONE
                    }
                }
            }, HomeCallback())
        }

        val virusCount = PreferenceHelper.getVirusNum()
        if (virusCount > 0) {
            antivirusCount.visibility = View.VISIBLE
            antivirusCount.text = virusCount.toString()
            antivirasIcon.setBackgroundResource(R.drawable.ic_home_circle_red)
        }

        val temperature = CpuDataUtils.getTemperature()
        // The badge needs both no second boost active and a raw reading of 40 or more. The text
        // shows the value after convertTemperature, followed by the unit suffix.
        if (!BoostHistory.isSecondBoostActive() && temperature >= 40) {
            temperature.let {
                cpuTemperature.visibility = View.VISIBLE
                cpuTemperature.text = CpuDataUtils.convertTemperature(temperature).toString() + CpuDataUtils.getTemperatureUnit()
                cpucoolerIcon.setBackgroundResource(R.drawable.ic_home_circle_red)
            }
        }
    }

    override fun onClick(v: View?) {
        // A null view matches no branch, so nothing happens.
        when (v?.id) {
            team.ultraapp.cleaner.booster.master.R.id.cleaner -> {
                if (boostInProgress) return
                CleanerActivity.launch(activity!!)
                EventLogger.logEvent("Clean_minor")
            }
            team.ultraapp.cleaner.booster.master.R.id.homeBooster -> {
                if (boostInProgress) return
                // Starts the sweep with this fragment as listener, and onAnimationFinished then
                // launches BoostActvity. Setting the flag right after blocks repeat taps during
                // the sweep.
                homeBoosterLayout.collapseSweep(this)
                boostInProgress = true
                EventLogger.logEvent("Boost_main")
            }
            team.ultraapp.cleaner.booster.master.R.id.booster -> {
                if (boostInProgress) return
                homeBoosterLayout.collapseSweep(this)
                boostInProgress = true
                // A shortcut is added only while the flag still reads true, and clearing it
                // straight after keeps later clicks from adding another.
                if (getAutoBoostFirst()) {
                    ShortcutHelper.getInstance().addShortcut(activity)
                    clearAutoBoostFirst()
                }
                EventLogger.logEvent("Boost_minor")
            }
            team.ultraapp.cleaner.booster.master.R.id.antiviras -> {
                if (boostInProgress) return
                AntivriusActivity.start(activity!!)
                EventLogger.logEvent("Antivirus_minor")
            }
            team.ultraapp.cleaner.booster.master.R.id.cpuCooler -> {
                if (boostInProgress) return
                CpuCoolerActivity.launch(activity!!)
                EventLogger.logEvent("Cooler_minor")
            }
        }
    }

    // Paired with clearAutoBoostFirst on the same boost_config name and auto_boost_first key, with
    // true passed as the fallback here and false written there.
    fun getAutoBoostFirst(): Boolean {
        val sp = e.a("boost_config", Activity.MODE_PRIVATE)
        return sp.a("auto_boost_first", true)
    }

    fun clearAutoBoostFirst() {
        val sp = e.a("boost_config", Activity.MODE_PRIVATE)
        sp.a().a("auto_boost_first", false).c()
    }

    @SuppressLint("StringFormatMatches")
    override fun onResume() {
        super.onResume()
        // Refreshed on every resume so the gauge and texts reflect memory after returning from a
        // boost.
        val usedPercent = BoostInfoUtil.getUsedPercent()
        homeBoosterLayout.animateToPercent(usedPercent)
        boosterContent.text = getString(R.string.home_boost_memory, usedPercent)
        // Byte values are shifted into MiB, then divided by 1024f for display. For example, total
        // 4096, available 1536 and boosted 512 MiB give used 2048, so the text gets 2.0 and 4.0.
        val total = JunkDataStats.getTotalMemory() shr 20
        val used = (JunkDataStats.getAvailableMemory() shr 20) + (BoostHistory.getBoostedSize() shr 20)
        memoryDetail.text = getString(R.string.home_boost_detail, (total - used) / 1024f, total / 1024f)
    }

    override fun onStop() {
        // Resetting the flag here matters because a stopped sweep may never call
        // onAnimationFinished.
        homeBoosterLayout.stopAnimation()
        boostInProgress = false
        super.onStop()
    }

    override fun onAnimationFinished() {
        // If detached when the animation ends, nothing launches and boostInProgress stays set
        // until onStop.
        val activity = getActivity() ?: return
        BoostActvity.launch(activity)
        boostInProgress = false
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Removes the handler in case the queue never went idle, and any error is ignored.
            val queue = Looper.myQueue()
            queue?.removeIdleHandler(idleHandler)
        } catch (e: Throwable) {
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Registration spans attach to detach, which outlives the view, hence the view checks in
        // both subscribers.
        EventBus.getDefault().register(this)
    }

    override fun onDetach() {
        super.onDetach()
        EventBus.getDefault().unregister(this)
    }


    @Subscribe(threadMode = ThreadMode.MainThread)
    fun onGetCleanJunkSize(event: JunkSizeEvent) {
        if (view == null) return
        // A non-empty size while the badge is already shown changes nothing, so the text keeps the
        // first size.
        if (!TextUtils.isEmpty(event.sizeText) && !cleanerCountShown) {
            cleanerCountShown = true
            cleanerIcon.setBackgroundResource(R.drawable.ic_home_circle_red)
            cleanerCount.text = event.sizeText
            cleanerCount.visibility = View.VISIBLE
        } else if (TextUtils.isEmpty(event.sizeText)) {
            cleanerCountShown = false
            cleanerCount.visibility = View.GONE
            cleanerIcon.setBackgroundResource(R.drawable.ic_home_circle_blue)
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    fun updateView(event: NotifyEvent) {
        if (view == null) return
        // Each type hides one badge and turns its icon blue, only if that badge is visible: 1105
        // antivirus, 1104 booster, 1103 cleaner, 1106 CPU temperature. Other types are ignored.
        when (event.type) {
            1105 -> {
                if (antivirusCount.visibility == View.VISIBLE) {
                    antivirusCount.visibility = View.GONE
                    antivirasIcon.setBackgroundResource(R.drawable.ic_home_circle_blue)
                }
            }
            1104 -> {
                if (boosterCount.visibility == View.VISIBLE) {
                    boosterCount.visibility = View.GONE
                    boosterIcon.setBackgroundResource(R.drawable.ic_home_circle_blue)
                }
            }
            1103 -> {
                if (cleanerCount.visibility == View.VISIBLE) {
                    cleanerCount.visibility = View.GONE
                    cleanerIcon.setBackgroundResource(R.drawable.ic_home_circle_blue)
                }
            }
            1106 -> {
                if (cpuTemperature.visibility == View.VISIBLE) {
                    cpuTemperature.visibility = View.GONE
                    cpucoolerIcon.setBackgroundResource(R.drawable.ic_home_circle_blue)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Attaches an empty argument bundle, and nothing in this class reads arguments.
         */
        @JvmStatic fun newInstance() : HomeFragment {
            val fragment = HomeFragment()

            val bundle = Bundle()

            fragment.arguments = bundle

            return fragment
        }
    }

}
