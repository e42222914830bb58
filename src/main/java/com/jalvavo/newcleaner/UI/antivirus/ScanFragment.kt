/*
 * Shows the junk-scan screen: it starts the scan on the activity-scoped CleanScanViewMode, then
 * turns the model's LiveData values into a progress animation, a growing byte counter and three
 * result rows. Several observers feed one shared target, scannedSize, and each frame of
 * processAnimator moves the shown figure, showSize, part of the way toward it. The progress
 * animator repeats forever; only the total-size observer cancels it, and that cancel ends the
 * animator, which snaps the counter to the target and runs the exit animation. When the exit
 * circle finishes, the screen is replaced by either a clean result or a JunkDetailFragment holding
 * the model's junk groups.
 */
package com.jalvavo.newcleaner.UI.antivirus

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import com.jalvavo.basemodule.log.LogUtils
import com.jalvavo.basemodule.log.Logger
import com.jalvavo.basemodule.util.AppNameResolver
import com.jalvavo.basemodule.util.ByteFormatUtils
import com.jalvavo.basemodule.util.UiUtils
import com.jalvavo.newcleaner.R
import com.jalvavo.newcleaner.UI.customview.BackGroudView
import com.jalvavo.newcleaner.UI.font.FontProvider
import com.jalvavo.newcleaner.UI.util.ActivityFragmentManager
import com.jalvavo.newcleaner.UI.util.ResultAnimator
import com.jalvavo.newcleaner.ViewMode.CleanScanViewMode
import com.jalvavo.newcleaner.junk.engine.bean.JunkGroup
import com.jalvavo.newcleaner.util.PreferenceHelper
import kotlinx.android.synthetic.main.fragment_claner_scan.*

class ScanFragment: BaseFragment(){

    // Creates the fragment with an empty Bundle as its arguments, so later reads of arguments are
    // not null.
    companion object Factory {
        @JvmStatic
        fun newInstance(): ScanFragment{
            var fragment = ScanFragment()
            var bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }
    }

    // Runs from 0 to 1 every 5000 ms and repeats without limit until something cancels it, so its
    // end callback fires only after a cancel.
    var processAnimator = ValueAnimator.ofFloat(0f, 1f)
    // The byte count the counter moves toward: the scanned-size observer only raises it, each
    // cache observer adds to it, and the delayed total-size runnable overwrites it.
    var scannedSize = 0L
    // Counts the finished 5-second passes of processAnimator and is handed to top_view with each
    // frame's progress.
    var repeatCount = 0
    // The byte count on screen, which trails scannedSize until the animator ends and sets it
    // equal.
    var showSize = 0L
    // Set when the view is created and used to keep the progress running for at least 5000 ms.
    var startTime = 0L
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_claner_scan, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        startTime = System.currentTimeMillis()
        super.onViewCreated(view, savedInstanceState)
        // Stores the entry time under this key.
        PreferenceHelper.put("clean_junk_last_entry",System.currentTimeMillis())
        // Scoped to the activity so that startExitAnimation later gets the same model instance and
        // reads its junk groups.
        var model = ViewModelProviders.of(activity!!).get(CleanScanViewMode::class.java)
        model.scan()
        white.setColor(Color.WHITE)

        startScanAnimation()
        model.currentItemLiveData.observe(this, object : Observer<String> {
            override fun onChanged(t: String?) {
                scan_app_name.text = getString(R.string.clean_scanning) + " \"" + AppNameResolver.getAppName(context, t) +"\""
            }
        })

        model.scannedSizeLiveData.observe(this, ScanFragmentObserver())

        model.totalSizeLiveData.observe(this, object : Observer<Long> {
            override fun onChanged(t: Long?) {
                // Does nothing when the activity is finished and the progress animator has already
                // stopped.
                if( isActivityFinished && !processAnimator.isRunning) {
                    return
                }
                // let the progress animation run for at least five seconds since the scan started
                var scannedTime = System.currentTimeMillis() - startTime
                // For example, if the total arrives 1200 ms after startTime, delayed is 3800, so
                // the cancel still lands about 5000 ms after the screen opened. If the total
                // arrives after 6000 ms, delayed becomes 0.
                var delayed = 5000 - scannedTime
                if (delayed < 0) {
                    delayed = 0
                }
                junk_num.postDelayed(object : Runnable {
                    override fun run() {
                        // Assumes the model never posts a null total.
                        scannedSize = t!!
                        // With an infinite repeat count, this cancel is the only way the progress
                        // stops; cancel also delivers onAnimationEnd, and that callback starts the
                        // exit.
                        processAnimator.cancel()
                    }
                }, delayed)


            }

        })

        model.systemCacheLiveData.observe(this, object : Observer<Long> {
            override fun onChanged(t: Long?) {
                // The size is added to the target at once, so the counter starts moving toward it
                // while the row label waits 500 ms.
                scannedSize += t!!

                first_check_item_name.postDelayed(object : Runnable {
                    override fun run() {
                        if (!isActivityFinished) {
                            var r = arrayOf("", "")
                            // Fills r[0] with the number part and r[1] with the unit part.
                            ByteFormatUtils.splitSizeParts(t!!, r)
                            first_check_item_name.text = r[0] + r[1]
                            first_check.stop()
                            try {
                                // Colors the row only for a non-zero amount; if the number part
                                // cannot be parsed as a double, the error is logged and the row
                                // stays stopped without color.
                                if (r[0].toDouble() > 0) {
                                    first_check.startColorAnimation()
                                }
                            }catch (E:NumberFormatException){
                               Logger.logStackTrace(E)
                            }


                        }
                    }
                }, 500)
            }
        })
        model.memoryCacheLiveData.observe(this, object : Observer<Long> {
            override fun onChanged(t: Long?) {
                // Same pattern as the first row but with a 1000 ms delay, so the three rows settle
                // one after another.
                scannedSize += t!!
                second_check_item_name.postDelayed(object : Runnable {
                    override fun run() {
                        if (!isActivityFinished) {

                            var r = arrayOf("", "")
                            ByteFormatUtils.splitSizeParts(t!!, r)
                            second_check_item_name.text = r[0] + r[1]
                            second_check.stop()
                            try {
                                if (r[0].toDouble() > 0) {
                                    second_check.startColorAnimation()
                                }
                            }catch (E:NumberFormatException){
                               Logger.logStackTrace(E)
                            }
                        }
                    }
                }, 1000)
            }
        })
        model.appCacheLiveData.observe(this, object : Observer<Long> {
            override fun onChanged(t: Long?) {
                // Third row, settled after 1500 ms.
                scannedSize += t!!

                thrid_check_item_name.postDelayed(object : Runnable {
                    override fun run() {
                        if (!isActivityFinished) {
                            var r = arrayOf("", "")
                            ByteFormatUtils.splitSizeParts(t!!, r)
                            thrid_check_item_name.text = r[0] + r[1]
                            thrid_check.stop()

                            try {
                                if (r[0].toDouble() > 0) {
                                    thrid_check.startColorAnimation()
                                }
                            }catch (E:NumberFormatException){
                                Logger.logStackTrace(E)
                            }
                        }
                    }
                }, 1500)
            }
        })

        val typeFace = FontProvider.FontHolder.getTypeface()
        junk_num.typeface = typeFace
        // The three rows animate until their cache values arrive and stop() is called on each.
        first_check.startAnim()
        second_check.startAnim()
        thrid_check.startAnim()
    }


    fun startScanAnimation(){
        // the layout is not measured yet, try again on the next loop
        if (top_view.width <= 0) {
            // top_view has no width until layout, so the method is posted again to the main looper
            // and retried until the width is positive or the activity is finished.
            Handler().postDelayed(object :Runnable{
                override fun run() {
                    if(isActivityFinished)
                        return
                    startScanAnimation()
                }

            }, 0)
            return
        }

        // Centers the particle emitter on top_view, computed from its position and size in its
        // parent.
        point_bg.startEmitting((top_view.x + top_view.width/2).toInt() , (top_view.y + top_view.height/2).toInt())
        processAnimator!!.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator?) {
                if(isActivityFinished)
                    return
                // Passes this pass's progress together with the number of finished passes.
                top_view.applyProgress(animation!!.animatedValue as Float, repeatCount)
                point_bg.invalidate()
                // move the shown size towards the scanned size, faster as the progress goes on
                showSize = showSize + (scannedSize - showSize)/((1.2f - (animation!!.animatedValue as Float)) * 50).toLong()


                // Example for the step above: scannedSize 1,000,000, showSize 0 and progress 0.5
                // give a divisor of 35, so showSize grows by 28,571. The divisor falls from 60 at
                // progress 0 to about 10 at progress 1 and never reaches zero. Because of integer
                // division, a gap smaller than the divisor does not close, and onAnimationEnd then
                // sets the exact value.
                updateJunkText()

                LogUtils.e2("devtag" , "showsize : " + showSize + "    now size : " + scannedSize)
            }

        })
        processAnimator!!.addListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(animation: Animator?) {
            }

            // Reached after the delayed cancel from the total-size observer; it shows the exact
            // total before the exit starts.
            override fun onAnimationEnd(animation: Animator?) {
                showSize = scannedSize
                updateJunkText()
                startExitAnimation()
            }

            override fun onAnimationRepeat(animation: Animator?) {
                // Fires once per completed 5-second pass.
                repeatCount++
            }


            override fun onAnimationStart(animation: Animator?) {
            }

        })
        processAnimator!!.setInterpolator(LinearInterpolator())
        processAnimator!!.setDuration(5000)
        processAnimator!!.setRepeatCount(ValueAnimator.INFINITE)
        processAnimator!!.start()
    }

    // Writes the number part of showSize, then appends the unit part as sized text, with 17 passed
    // to UiUtils.createSizedText.
    fun updateJunkText() {

        if(isActivityFinished)
            return
        var r = arrayOf("", "")
        ByteFormatUtils.splitSizeParts(showSize, r)
        junk_num!!.text = r[0]
        junk_num!!.append(UiUtils.createSizedText(r[1], 17))

    }

    // Shrinks top_view from full size to zero, and at the same time grows a background circle from
    // its center. The circle's color and the next screen both depend on whether the scan found
    // junk.
    fun startExitAnimation(){
        if(isActivityFinished)
            return
        var animator = ValueAnimator.ofFloat(1f, 0f)
        animator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator?) {
                try {
                    top_view!!.scaleX = animation!!.animatedValue as Float
                    top_view!!.scaleY = animation!!.animatedValue as Float
                    point_bg!!.invalidate()
                }catch (e: Exception){
                    Logger.logStackTrace(e)
                }

            }

        })
        // When the shrink ends, top_view is hidden unless the activity is finished.
        animator.addListener(AnimationEndListener())
        var activityModel = ViewModelProviders.of(activity!!).get(CleanScanViewMode::class.java)
        // True when the group list is null or no group has items.
        var hasNoJunK = hasNoJunkItems(activityModel.junkGroups)
        var circleColor = if (hasNoJunK) ResultAnimator.getHomeCircleColor() else ResultAnimator.getScanVirusColor()
        bg_view.startAnimation((top_view.x + top_view.width/2).toInt() , (top_view.y + top_view.height/2).toInt(), circleColor, object: BackGroudView.AnimationCallback{
            override fun onFinished() {
                if(isActivityFinished)
                    return
                if(hasNoJunK){
                    // With no junk, shows the clean result directly instead of a detail page.
                    JunkDetailFragment.showCleanResult(activity!!,"")
                }else{
                    var page = JunkDetailFragment()
                    // Assumes junkGroups is not null whenever hasNoJunK is false; this holds
                    // because a null list counts as having no junk.
                    page.setJunkData(activityModel.junkGroups!!)
                    ActivityFragmentManager.getInstance().showFragment(getActivity(),  page)
                }


            }

        })

        animator.start()


    }
    override fun onDestroyView() {
        // Listeners are removed before cancel, because cancel delivers onAnimationEnd, which would
        // otherwise start the exit animation on a view that is being torn down.
        processAnimator.removeAllUpdateListeners()
        processAnimator.removeAllListeners()
        processAnimator.cancel()
        super.onDestroyView()
    }

    /** The scanner's running size: the shown figure eases toward it. */
    inner class ScanFragmentObserver : Observer<Long> {
        override fun onChanged(t: Long?) {
            // Ignores null values and values that are not larger, so a lower running size cannot
            // undo the amounts the cache observers added.
            if (t != null && t > scannedSize) {
                scannedSize = t
            }
        }
    }

    /** Hides the shrunken progress circle once the exit animation ends. */
    inner class AnimationEndListener : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator?) {
            if (!isActivityFinished) {
                top_view.visibility = View.INVISIBLE
            }
        }
    }

    // Returns true for a null list, an empty list, or groups whose items are all null or empty;
    // the first non-empty group returns false.
    private fun hasNoJunkItems(groups: List<JunkGroup>?): Boolean {
        if (groups != null) {
            for (group in groups) {
                if (group.items != null && group.items.size > 0) {
                    return false
                }
            }
        }
        return true
    }
}
