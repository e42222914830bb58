/*
 * Shows scanned junk as a selectable list under a size header, then runs the cleaning screen and
 * the result page that follow it. setJunkData must run before onActivityCreated, which builds the
 * adapter, the header text and the button, and wires the click only after the enter animation
 * ends. A click plays the exit animation and swaps in a processing fragment. Its
 * CleaningResultCallback starts the clean, waits for the view model's finish signal and a minimum
 * on-screen time, then calls showCleanResult. That step either shows ResultFragment at once or,
 * when a pre-result interstitial is ready, keeps a CleanResultAdHolder in the companion's shared
 * field and shows the page when the ad closes.
 */
package com.jalvavo.newcleaner.UI.antivirus

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.jalvavo.basemodule.stat.EventLogger
import com.jalvavo.basemodule.util.AppModeSwitch
import com.jalvavo.basemodule.util.ByteFormatUtils
import com.jalvavo.basemodule.util.UiUtils
import com.jalvavo.newcleaner.MyApplication
import com.jalvavo.newcleaner.R
import com.jalvavo.newcleaner.UI.font.FontProvider
import com.jalvavo.newcleaner.UI.activity.CleanerActivity
import com.jalvavo.newcleaner.UI.adapter.JunkAdapter
import com.jalvavo.newcleaner.UI.util.ActivityFragmentManager
import com.jalvavo.newcleaner.UI.util.JunkItem
import com.jalvavo.newcleaner.UI.util.ProtectedTimeHandler
import com.jalvavo.newcleaner.UI.util.ResultAnimator
import com.jalvavo.newcleaner.ViewMode.CleanScanViewMode
import com.jalvavo.newcleaner.adsdk.AdHolder
import com.jalvavo.newcleaner.adsdk.AdSdk
import com.jalvavo.newcleaner.applock.library.window.LockPreferences
import com.jalvavo.newcleaner.boost.ProcessCondition
import com.jalvavo.newcleaner.scan.ScanType
import com.jalvavo.newcleaner.junk.scan.JunkConfig
import com.jalvavo.newcleaner.junk.engine.bean.JunkGroup
import com.jalvavo.newcleaner.notification.NotificationController

class JunkDetailFragment : BaseFragment() {

    private var viewHelper: ResultAnimator? = null
    private var junkAdapter: JunkAdapter? = null
    /**
     * Built from the groups passed to setJunkData; while it is null, onActivityCreated skips all
     * list setup.
     */
    private var junkData: JunkItem.JunkItemLists? = null

    /**
     * Header height in pixels, set by adjustTopLayout during onCreateView and read when the
     * adapter is created.
     */
    var topHeight: Int? = null

    companion object {

        /**
         * Shared by all instances and overwritten on each showCleanResult call, so it keeps the
         * latest pending ad holder reachable until the interstitial closes.
         */
        private var adManager : AdHolder? = null

        private fun getAdManager() : AdHolder? {
            return adManager
        }

        private fun setAdManager(adManager: AdHolder) {
            this.adManager = adManager
        }

        fun showCleanResult(activity: FragmentActivity, display: String?) {
            if (activity.isFinishing) {
                return
            }

            setAdManager(CleanResultAdHolder(activity, display))

            // When an interstitial is ready, the page is deferred: the holder is registered, and
            // CleanResultAdHolder.onAdClosed opens the page. Otherwise the page opens right away.
            // The event is logged in both cases.
            if (AdSdk.isAdReady(AdSdk.TYPE_PRE_RESULT_INTERSTITIAL, ""))
                AdSdk.addInterstitialCallback(getAdManager() as AdSdk.InterstitialCallback?)
            else
                showResultPage(activity, display)

            EventLogger.logEvent("Clean_result")
        }

        private fun showResultPage(activity: FragmentActivity, display: String?){
            activity.resources.getString(R.string.result_title_cleaner)
            var display = display
            // A null text, or one shorter than two characters, falls back to the default junk
            // result description.
            if (display == null || display.length < 2) {
                display = activity.resources.getString(R.string.junk_result_desc_2)
            }

            val params = CommonProcessingFragment.getTitleMetrics(activity)

            // The first two title metrics are truncated to ints and passed with the ordinal of the
            // cleaner scan type.
            ActivityFragmentManager.getInstance().showFragment(activity, ResultFragment.newInstance(ScanType.CLEANER.ordinal, display as String, params[0].toInt(), params[1].toInt()))
            ActivityFragmentManager.getInstance().refreshActivity(CleanerActivity::class.java)
            UiUtils.setStatusBarColor2(activity, ResultAnimator.getHomeCircleColor())
        }

        /** Opens the result page when the interstitial before it closes. */
        internal class CleanResultAdHolder(private val activity: FragmentActivity, private val display: String?) : AdHolder() {
            override fun onAdClosed(type: Int) {
                // Other ad types are ignored. Removing the callback before opening the page keeps
                // a later close of the same type from opening it a second time.
                if (type == AdSdk.TYPE_PRE_RESULT_INTERSTITIAL) {
                    AdSdk.removeInterstitialCallback(this)
                    showResultPage(activity, display)
                }
            }
        }

        private fun showCleaning(activity: FragmentActivity?, size: Long) {
            // The activity comes from the fragment's activity property, which can be null once the
            // fragment is detached, so a null or finishing activity drops the request.
            if (activity == null || activity.isFinishing) {
                return
            }
            ActivityFragmentManager.getInstance().showFragment(activity, CommonProcessingFragment.newInstance(CleaningResultCallback(activity, size)))
        }

        /**
         * Drives the processing screen for a clean of size bytes. It shows the deleting text,
         * spins the icon, starts the clean and moves on to the result once the view model signals
         * completion.
         */
        internal class CleaningResultCallback(private val activity: FragmentActivity, private val size: Long) : CommonProcessingFragment.ProcessingUi() {
            override fun onReady(fragment: Fragment?, views: CommonProcessingFragment.ProcessingViews?) {
                if (activity.isFinishing) {
                    return
                }
                setupProcessing(R.drawable.ic_cleaner,
                        ResultAnimator.getScanVirusColor(),
                        activity.resources.getString(R.string.junk_deleting_desc, Formatter.formatFileSize(MyApplication.appContext, size)),
                        "")
                ResultAnimator.startRotation(fragment as BaseFragment, views?.iconView)
                val startTime = System.currentTimeMillis()
                val viewMode = ViewModelProviders
                        .of(activity)
                        .get(CleanScanViewMode::class.java)
                // LiveData hands a new observer its current value during observe when the activity
                // is active, so a finish left from an earlier clean would fire at once. The flag
                // is still false at that point, so that call is dropped; it turns true before
                // clean() starts.
                var armed = false
                viewMode.finishLiveData.observe(activity, object : Observer<Any> { override fun onChanged(o: Any?) {
                    if (!armed) return
                    // The observer removes itself on the first real finish, so the result sequence
                    // runs only once.
                    viewMode.finishLiveData.removeObserver(this)
                    // Turns the clean notification off once cleaning is done; onActivityCreated
                    // turned it on when the list appeared.
                    setNotificationEnabled(false)
                    // the cleaning screen stays visible for at least 3.2 seconds
                    val leftTime: Long = (3200 - (System.currentTimeMillis() - startTime))
                    val showResultAction = {
                        if (!activity.isFinishing) {
                            // The text built from the cleaned size is shown at the bottom and also
                            // becomes the display text for showCleanResult.
                            val resultPage: String? = formatCleanedSize(size)
                            setBottomTexts(resultPage, "")
                            animateBackground(
                                    Runnable {
                                        // The background animation takes 800 ms, so the activity
                                        // is checked again before going on.
                                        if (activity.isFinishing) {
                                            return@Runnable
                                        }
                                        showResult(
                                                Runnable {
                                                    showCleanResult(activity, resultPage)
                                                },
                                                ProtectedTimeHandler.getResultTitle(activity),
                                                object : ProcessCondition() {
                                                    // The condition passes only while the activity is
                                                    // not finishing, and it records that answer in
                                                    // lastResult.
                                                    override fun check(): Boolean {
                                                        this.lastResult = !activity.isFinishing
                                                        return this.lastResult
                                                    }
                                                })
                                    },
                                    ResultAnimator.getScanVirusColor(),
                                    ResultAnimator.getHomeCircleColor(),
                                    800)
                        }
                    }
                    // Example: a finish 1000 ms after the start gives leftTime 2200, so the action
                    // is posted 2.2 s later. A finish after 4000 ms gives -800, so it runs at
                    // once. The Handler uses the looper of the thread delivering the LiveData
                    // change.
                    if (leftTime > 0L) Handler().postDelayed(showResultAction, leftTime) else showResultAction()
                }})
                armed = true
                // The size is stored on the view model before clean() starts, and JunkConfig.clean
                // then receives the same size with the flag true.
                viewMode.reservedSize = size
                viewMode.clean()
                JunkConfig.clean(MyApplication.appContext, size, true)
            }
        }

        private fun setNotificationEnabled(enable: Boolean) {
            // 4001 and 4000 are the clean notification's on and off states
            val switchOn = if (enable) 4001 else 4000
            LockPreferences.getInstance(MyApplication.appContext).setNotifyClean(switchOn)
            NotificationController.sendOngoingNotify(MyApplication.appContext)
        }

        private fun formatCleanedSize(size: Long): String{
            val str = android.text.format.Formatter.formatFileSize(MyApplication.appContext, size)
            val resources = MyApplication.appContext.resources
            // The !! throws if the application context returns no resources.
            return resources?.getString(R.string.result_content_cleaner, str)!!
        }

    }

    fun setJunkData(data: List<JunkGroup>): JunkDetailFragment{
        this.junkData = JunkItem.buildItemLists(data)
        return this
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View? = inflater.inflate(R.layout.fragment_junk_result, container, false)
        adjustTopLayout(view!!)
        return view
    }

    private fun adjustTopLayout(view: View) {
        // The header keeps a 180:590 ratio to the screen width. For a screen 1080 pixels wide,
        // 1080 / 590 * 180 ≈ 329.5, which is truncated to 329.
        topHeight = (AppModeSwitch.getScreenWidth(activity) / 590f * 180).toInt()
        val lp = view.findViewById<View>(team.ultraapp.cleaner.booster.master.R.id.layout_top).layoutParams
        lp.height = topHeight!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // All animated views start hidden so playEnter can reveal them; when junkData is null they
        // stay hidden.
        getViewHelper().hideAll()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Without a prior setJunkData call, the list, header, button and notification are never
        // set up.
        if (junkData == null) return

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = requireActivity().getWindow()
            window.statusBarColor = ResultAnimator.getScanVirusColor()
        }
        ActivityFragmentManager.getInstance().refreshActivity(CleanerActivity::class.java)

        view!!.findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)

        view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(activity)

        (view!!.findViewById<RecyclerView>(R.id.recyclerView).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        view!!.findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(ResultAnimator.createFillDecoration())

        // The adapter gets the header height minus 58 dp as an offset. The !! throws if topHeight
        // was never set.
        junkAdapter = JunkAdapter(junkData, topHeight!! - UiUtils.dpToPx(resources, 58f).toInt())
        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = junkAdapter

        ResultAnimator.bindScrollParallax(view!!.findViewById<RecyclerView>(R.id.recyclerView), view!!.findViewById<FrameLayout>(R.id.layout_top))
        val sizes = arrayOf("", "")
        // splitSizeParts fills both slots of the array; the first becomes the header text and the
        // second is appended at size 17.
        ByteFormatUtils.splitSizeParts(junkAdapter!!.getTotalSize(), sizes)
        view!!.findViewById<TextView>(R.id.tv_junk).typeface = FontProvider.getTypeface()
        view!!.findViewById<TextView>(R.id.tv_junk).setText(sizes[0])
        view!!.findViewById<TextView>(R.id.tv_junk).append(UiUtils.createSizedText(sizes[1], 17))
        updateButton()

        // The click listener and the adapter's change callback are attached only after the enter
        // animation finishes. Until then, taps do nothing and the button keeps the state
        // updateButton first gave it.
        getViewHelper().playEnter(Runnable {
            view!!.findViewById<Button>(R.id.start_clean).setOnClickListener { hideShadowAndNavigate() }
            junkAdapter!!.changeListener = Runnable { updateButton() }
        })
        // Turns the clean notification on while the list is showing.
        setNotificationEnabled(true)
    }


    /**
     * With no selected size, the size is left out of the button text and the button is disabled.
     */
    private fun updateButton(){
        val sizes = arrayOf("", "")
        val totalSize = junkAdapter!!.selectedSize
        ByteFormatUtils.splitSizeParts(totalSize, sizes)
        view!!.findViewById<Button>(R.id.start_clean).setText(resources.getString(R.string.junk_result_page_button,
                if (totalSize > 0L) sizes[0] + sizes[1] else ""))
        view!!.findViewById<Button>(R.id.start_clean).setEnabled(totalSize > 0L)
    }

    private fun hideShadowAndNavigate(){
        // Returns without animating when the adapter reports no selection.
        if (junkAdapter!!.hasNoSelection()) return
        view!!.findViewById<View>(R.id.shadow)?.animate()?.alpha(0.0f)?.start()
        // The selected size is read when the exit animation ends, not at the moment of the click.
        getViewHelper().playExit(Runnable { showCleaning(activity, junkAdapter!!.selectedSize) })
    }

    fun getViewHelper(): ResultAnimator {
        // Built on first use and then reused. It needs the fragment's view, so calling it before
        // onCreateView returns throws at the !!.
        if (viewHelper == null) {
            val activity = activity
            val layTop = view!!.findViewById<FrameLayout>(R.id.layout_top)
            val junkView = view!!.findViewById<TextView>(R.id.tv_junk)
            val descView = view!!.findViewById<TextView>(R.id.tv_desc)
            val recyclerView = view!!.findViewById<RecyclerView>(R.id.recyclerView)
            // The button's parent layout is handed to the animator as the container.
            val container = view!!.findViewById<Button>(R.id.start_clean).parent as ViewGroup
            viewHelper = ResultAnimator.create(activity, layTop, junkView, descView, recyclerView, container)
        }

        return viewHelper!!
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
