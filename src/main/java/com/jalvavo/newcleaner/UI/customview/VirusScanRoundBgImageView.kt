/*
 * An image view that paints a filled circle behind its image and can animate that circle.
 * startAnim pulses the paint alpha from 220 to 100 and back every 800 ms until it sees the stopped
 * flag, set by stop or setStop, at a cycle boundary. startColorAnimation fades the circle once
 * from scan_switch_color to scan_virus_color over one second. Both animators change mPaint and
 * call invalidate, and onDraw reads mPaint.
 */
package com.jalvavo.newcleaner.UI.customview

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import com.jalvavo.newcleaner.R
import com.jalvavo.newcleaner.UI.util.ColorEvaluator

class VirusScanRoundBgImageView: AppCompatImageView{

    var mPaint: Paint = Paint()
    var virusColor: Int = resources.getColor(R.color.scan_switch_color)
    var animator: Animator? = null
    var anim = ValueAnimator.ofFloat(220f,100f,220f)
    private var stopped =  false

    fun isStopped() = stopped

    fun setStop(stop: Boolean) {
        stopped = stop
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context?) : super(context) {
    }

    /**
     * Paint setup happens here, so it applies to views inflated from XML.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        mPaint.isAntiAlias = true
        mPaint.color = virusColor
        mPaint.style = Paint.Style.FILL
    }
    override fun onDraw(canvas: Canvas?) {

        // The circle is drawn before super.onDraw so the image sits on top; its radius is half the
        // height, e.g. a 200x200 view gets a circle at (100, 100) with radius 100.
        canvas!!.drawCircle(measuredWidth.toFloat() / 2, measuredHeight.toFloat() / 2, measuredHeight.toFloat() / 2, mPaint)
        super.onDraw(canvas)
    }

    fun startAnim(){
        anim.start()
        anim.duration = 800
        anim.repeatCount = ValueAnimator.INFINITE
        anim.addUpdateListener{ animation ->
            val alpha = animation.animatedValue as Float
            mPaint.alpha = alpha.toInt()
            invalidate()
        }
        anim.addListener(object : Animator.AnimatorListener{
            override fun onAnimationRepeat(animation: Animator?) {
                // The flag is checked only on repeat, so a running pulse finishes its current 800
                // ms cycle; removing the update listeners leaves the alpha at its last value.
                if(isStopped()){
                    anim.cancel()
                    anim.removeAllUpdateListeners()
                }
            }

            override fun onAnimationCancel(animation: Animator?) {

            }

            override fun onAnimationEnd(animation: Animator?) {

            }

            override fun onAnimationStart(animation: Animator?) {

            }

        })
    }

    fun stop(){
        stopped = true
    }



    fun startColorAnimation() {

        if (animator != null) {
            return
        }

        val colorAnimatior = ValueAnimator.ofInt(resources.getColor(R.color.scan_switch_color), resources.getColor(R.color.scan_virus_color))
        colorAnimatior.duration = 1000

        // ValueAnimator.ofInt would otherwise interpolate the raw ints with its default integer
        // evaluator; ColorEvaluator replaces that.
        colorAnimatior.setEvaluator(ColorEvaluator.getInstance())

        colorAnimatior.addUpdateListener { valueAnimator ->
            mPaint.color = valueAnimator.animatedValue as Int
            invalidate()
        }

        colorAnimatior.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {

            }

            override fun onAnimationCancel(animation: Animator?) {

            }

            override fun onAnimationEnd(animation: Animator?) {
                // The listeners are dropped once the fade ends, so mPaint keeps the final colour.
                colorAnimatior.removeAllUpdateListeners()
            }

            override fun onAnimationStart(animation: Animator?) {

            }

        })


        colorAnimatior.start()
    }

}
