/*
 * Runs an automatic boost by cleaning the given items in the background while a progress value
 * animates from 0 to 100 over 4000 ms, with all output published through LiveData. When cleaning
 * ends, statusLiveData fires at once, but messageLiveData fires only once 4000 ms have passed
 * since the start, so completion is not reported before the animation ends. Each animation frame
 * checks runState, and the animator is cancelled as soon as the process stops running.
 */
package com.jalvavo.newcleaner.ViewMode

import android.animation.ValueAnimator
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.os.Handler
import android.view.animation.AccelerateInterpolator
import com.jalvavo.basemodule.util.UiUtils
import com.jalvavo.newcleaner.MyApplication
import com.jalvavo.newcleaner.boost.BoostTaskRunner
import com.jalvavo.newcleaner.boost.JunkItem
import com.jalvavo.newcleaner.boost.ProcessCondition

class AutoBoostViewModel : ViewModel() {
    companion object {
        private val DURATION = 4000

        fun getDuration(): Int {
            return DURATION
        }
    }
    val progressLiveData = MutableLiveData<Float>()
    val messageLiveData = MutableLiveData<String>()
    val statusLiveData = MutableLiveData<String>()

    fun startAutoBoost(list: List<JunkItem>, runState: ProcessCondition) {
        val startTime = System.currentTimeMillis() // 开始清理的时间
        BoostTaskRunner.cleanAsync(MyApplication.getCurrentInstance(), list, Runnable {
            statusLiveData.setValue("")
            // This is the time left until the 4000 ms mark: if cleaning ends after 1500 ms, delta
            // is 2500 and the message is posted 2500 ms later; if it ends after 4500 ms, delta is
            // -500 and the message is set immediately.
            val delta: Long = getDuration() - (System.currentTimeMillis() - startTime)
            val action = { messageLiveData.setValue("") }
            // Handler() binds to the looper of the thread running this callback.
            if (delta > 0) Handler().postDelayed(action, delta) else action()

        }, runState)

        val animator = ValueAnimator.ofFloat(0f, 100f).setDuration(getDuration().toLong())
        animator.interpolator = AccelerateInterpolator(1.1f)
        animator.addUpdateListener { animation ->
            if (!runState.isRunning()) {
                UiUtils.cancelAnimator(animation)
            } else {
                val animatorValue = animation.animatedValue as Float
                progressLiveData.setValue(animatorValue)
            }
        }
        animator.start()
    }

}
