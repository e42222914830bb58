/*
 * Drives a two-step boost made of a scan followed by a clean, and publishes each step's result
 * through LiveData no earlier than 3000 ms after that step started. startScan runs the BoostLoader
 * scan alongside a progress animation of the same length and stops the animation once runState is
 * no longer running. cleanItems publishes the given list to pendingItemsLiveData as soon as
 * cleaning finishes, then publishes that same list to cleanResultLiveData when the delay has
 * passed. The published lists are the caller's own input, not a result returned by the cleaner.
 */
package com.jalvavo.newcleaner.ViewMode

import android.animation.ValueAnimator
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.os.Handler
import android.view.animation.AccelerateInterpolator
import com.jalvavo.basemodule.util.ResultCallback
import com.jalvavo.basemodule.util.UiUtils
import com.jalvavo.newcleaner.MyApplication
import com.jalvavo.newcleaner.boost.BoostLoader
import com.jalvavo.newcleaner.boost.BoostTaskRunner
import com.jalvavo.newcleaner.boost.JunkItem
import com.jalvavo.newcleaner.boost.ProcessCondition

class BoostViewMode : ViewModel() {

    companion object {
        private val FIRST_DELAY = 3000
        private val SECOND_DELAY = 3000

        fun getFirstDelay(): Int {
            return FIRST_DELAY
        }

        fun getSecondDelay(): Int {
            return SECOND_DELAY
        }
    }


    val progressLiveData = MutableLiveData<Float>()
    val scanResultLiveData = MutableLiveData<List<JunkItem>>()
    val cleanResultLiveData = MutableLiveData<List<JunkItem>>()
    val pendingItemsLiveData = MutableLiveData<List<JunkItem>>()


    fun startScan(runState: ProcessCondition) {
        val startTime = System.currentTimeMillis() // 开始扫描的时间
        BoostLoader.scan(object : ResultCallback<List<JunkItem>> {
            override fun onResult(result: List<JunkItem>) {
                // If the scan returns after 800 ms, the result waits another 2200 ms; if it
                // returns after 3200 ms, delta is negative and the result is published
                // immediately.
                val delta = getFirstDelay() - (System.currentTimeMillis() - startTime)  // 还需要等待的
                val action = { scanResultLiveData.setValue(result) }
                if (delta > 0) Handler().postDelayed(action, delta) else action()
            }
        }, runState)


        val animator = ValueAnimator.ofFloat(0f, 100f).setDuration(getFirstDelay().toLong())
        animator.interpolator = AccelerateInterpolator(1.1f)
        // Checking runState before every update lets a stopped process cancel the animator
        // mid-run, which freezes progress at its last published value.
        animator.addUpdateListener(ValueAnimator.AnimatorUpdateListener { animation ->
            if (!runState.isRunning()) {
                UiUtils.cancelAnimator(animation)
            } else {
                val animatorValue = animation.animatedValue as Float
                progressLiveData?.setValue(animatorValue)
            }
        })
        animator.start()
    }


    fun cleanItems(runState: ProcessCondition, list: List<JunkItem>) {
        val startTime = System.currentTimeMillis() // 开始清理的时间
        BoostTaskRunner.cleanAsync(MyApplication.getCurrentInstance(), list, Runnable {
            pendingItemsLiveData.setValue(list)
            // Uses the same rule as the scan: a clean that finishes after 1000 ms delays
            // cleanResultLiveData by 2000 ms.
            val delta = getSecondDelay() - (System.currentTimeMillis() - startTime)
            val action = { cleanResultLiveData.setValue(list) }
            if (delta > 0) Handler().postDelayed(action, delta) else action()
        }, runState)
    }
}
