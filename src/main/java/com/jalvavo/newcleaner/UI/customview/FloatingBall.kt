/*
 * Models one coloured ball that a host view draws itself. Construction picks a random start point
 * and at once starts an endlessly repeating animation that moves the ball from that start toward
 * (finishX, finishY) while its radius shrinks from baseRadius to zero. The update listener writes
 * posX, posY and radius, and draw(canvas) reads them, so the host must keep redrawing to show
 * motion. Each repeat picks a new start point, and cancelAnimation stops the ball.
 */
package com.jalvavo.newcleaner.UI.customview

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Paint
import android.view.animation.DecelerateInterpolator
import com.jalvavo.basemodule.log.LogUtils
import com.jalvavo.basemodule.util.UiUtils
import com.jalvavo.newcleaner.MyApplication
import java.util.Random

class FloatingBall(width: Int, height: Int, finishX: Int, finishY: Int, color: Int) {

    companion object {
        val baseRadius = UiUtils.dpToPx(MyApplication.getAppsFlyerKey()!!.resources, 26f)

    }

    var paint = Paint()
    var radius = FloatingBall.baseRadius
    var animator = ValueAnimator.ofFloat(0.0f, 1.0f)
    var startX: Int = 0
    var startY: Int = 0
    var width: Int = 0
    var height: Int = 0
    var finishX: Int = 0
    var finishY: Int = 0
    var posX: Float = 0.toFloat()
    var posY: Float = 0.toFloat()

    init{
        this.width = width
        this.height = height
        this.finishX = finishX
        this.finishY = finishY

        paint.isAntiAlias = true
        paint.color = color
        paint.style = Paint.Style.FILL
        paint.strokeWidth = 10f
        paint.strokeCap = Paint.Cap.ROUND


        // Start x excludes the rightmost 95dp; if width is below that, the bound is negative and
        // randomInt yields 0.
        startX  =  randomInt((width - UiUtils.dpToPx(MyApplication.getAppsFlyerKey()!!.resources, 95f)).toInt())
        startY = randomInt(height)
        startAnimation()
    }

    fun randomizeStart() {
        startX = randomInt(width)
        startY = randomInt(finishY * 2)
    }

    fun startAnimation() {
        // Alpha falls in 80..209 and duration in 2000..2499 ms, so balls differ in opacity and
        // speed.
        paint.alpha=80+randomInt(130)
        animator.duration = (2000 + randomInt(500)).toLong()
        animator.interpolator = DecelerateInterpolator(2f)
        // At value 0.5 with start (100, 300) and finish (500, 100), the position is (300, 200) and
        // the radius is half of baseRadius.
        animator.addUpdateListener { valueAnimator ->
            val value = valueAnimator.animatedValue as Float
            // Moves from the start point towards the finish point while shrinking
            posX = startX + (finishX - startX) * value.toFloat()
            posY = startY + (finishY - startY) * value.toFloat()
            radius = FloatingBall.baseRadius - FloatingBall.baseRadius * value.toFloat()
        }
        animator.repeatCount = ValueAnimator.INFINITE
        val animatorSet = AnimatorSet()
        animatorSet.play(animator)
        animatorSet.start()

        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(p0: Animator?) {
            }

            override fun onAnimationEnd(p0: Animator?) {
            }

            override fun onAnimationCancel(p0: Animator?) {
            }

            override fun onAnimationRepeat(p0: Animator?) {
                // The new start x spans the full width and start y spans 0 up to twice finishY;
                // posX and posY stay at 0 until the next update frame.
                randomizeStart()
                radius = FloatingBall.baseRadius
                posX = 0f
                posY = 0f

            }

        })
    }

    fun cancelAnimation() {
        if (animator.isRunning) {
            animator.cancel()
        }
    }

    private fun randomInt(i: Int): Int {
        var result = 0
        try {
            // Random.nextInt throws for bounds of zero or less; that case is caught, the bound is
            // logged, and 0 is returned.
            result = Random().nextInt(i)
        }catch (e:Exception){
            LogUtils.e2("arlo","Dana 的错误日志 ， 看见请转发给 Dana (int = $i )")
        }

        return result
    }


    fun draw(canvas: Canvas?) {
        canvas!!.drawCircle(posX, posY, radius, paint)
    }
}
