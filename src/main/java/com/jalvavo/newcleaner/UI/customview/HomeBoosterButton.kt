/*
 * Draws a thick circular gauge with a red arc that grows symmetrically from the bottom, plus a
 * ring that expands and fades while the arc is idle. animateToPercent and collapseSweep both go
 * through animateSweep. Its listener hides the ring while the arc grows, then rebuilds and starts
 * the ring set once growth ends. isReversing and animatorSet are the state shared between those
 * callbacks and onDraw.
 */
package com.jalvavo.newcleaner.UI.customview

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.animation.AnticipateInterpolator
import android.view.animation.LinearInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.RelativeLayout

import com.jalvavo.newcleaner.R
import com.jalvavo.newcleaner.notifyclean.util.DensityUtil

class HomeBoosterButton : RelativeLayout {
    private var paint:Paint = Paint()
    private var diameter:Float = 0f

    private var sweepAngle:Int = 0

    interface OnAnimationFinishedListener {
        fun onAnimationFinished()
    }

    private var ringRadius:Float = 0f

    private var ringAlpha:Float = 0f
    /**
     * Replaced on every startRingAnimation, so stopAnimation and the sweep listener cancel the
     * latest ring set.
     */
    private var animatorSet: AnimatorSet
    private var isReversing:Boolean = false

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        this.diameter = resources.getDimension(R.dimen.dp_220)
        animatorSet = AnimatorSet()
        paint.isAntiAlias = true
        // A ViewGroup skips onDraw unless this flag is cleared, so the gauge would not appear
        // without it.
        setWillNotDraw(false)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        this.diameter = resources.getDimension(R.dimen.dp_220)
        animatorSet = AnimatorSet()
        paint.isAntiAlias = true
        setWillNotDraw(false)
    }

    constructor(context: Context?) : super(context) {
        this.diameter = resources.getDimension(R.dimen.dp_220)
        animatorSet = AnimatorSet()
        paint.isAntiAlias = true
        setWillNotDraw(false)
    }

    /**
     * Builds the ring set but does not start it; the caller starts it, as the forward sweep's end
     * handler does.
     */
    fun startRingAnimation(){
        animatorSet.cancel()
        animatorSet = AnimatorSet()
        val anim1 = ValueAnimator()
        anim1.duration = 1000L
        // Radius runs from 5/18 to 1/2 of the view width, e.g. 100 to 180 px for a 360 px wide
        // view, restarting each second.
        anim1.setFloatValues(width * 5 / 18f, width / 2f)
        anim1.setInterpolator(LinearInterpolator())
        anim1.setRepeatMode(ValueAnimator.RESTART);
        anim1.setRepeatCount(ValueAnimator.INFINITE);
        anim1.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener{
            override fun onAnimationUpdate(animator: ValueAnimator?) {
                ringRadius = animator?.animatedValue as Float
            }
        })
        val anim2 = ValueAnimator()
        anim2.duration = 1000L
        anim2.setFloatValues(255f,0f)
        anim2.setInterpolator(LinearInterpolator())
        anim2.setRepeatMode(ValueAnimator.RESTART);
        anim2.setRepeatCount(ValueAnimator.INFINITE);
        anim2.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener{
            override fun onAnimationUpdate(animator: ValueAnimator?) {
                ringAlpha = animator?.animatedValue as Float
                // Only this animator posts a redraw; both run together, so each frame also picks
                // up the new radius.
                postInvalidate()
            }
        })
        animatorSet.play(anim2).with(anim1)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        paint.color = resources.getColor(R.color.home_circle_blue)
        if (!isReversing){
            paint.strokeWidth = DensityUtil.dp2px(2f) * 1.0f
            // Draw ring
            paint.alpha = ringAlpha.toInt()
            // The horizontal center uses screen width, not view width. Insetting by half the
            // stroke keeps the stroke's outer edge at ringRadius: with radius 100 and stroke 6,
            // the box spans 194 px.
            canvas?.drawArc(RectF((DensityUtil.screenWidth - ringRadius * 2 + paint.strokeWidth) / 2,
                    (height - ringRadius * 2 + paint.strokeWidth) / 2,
                    (DensityUtil.screenWidth - ringRadius * 2 - paint.strokeWidth) / 2 + ringRadius * 2,
                    (height - ringRadius * 2 - paint.strokeWidth) / 2 + ringRadius * 2),
                    0.0f, 360.0f, false, paint)
        }
        // Draw blue background
        paint.alpha = 255
        paint.strokeWidth = DensityUtil.dp2px(60f) * 1.0f
        paint.style = Paint.Style.STROKE
        canvas?.drawArc(RectF((DensityUtil.screenWidth - diameter + paint.strokeWidth) / 2,
                (height - diameter + paint.strokeWidth) / 2,
                (DensityUtil.screenWidth - diameter - paint.strokeWidth) / 2 + diameter,
                (height - diameter - paint.strokeWidth) / 2 + diameter),
                0.0f, 360.0f, false, paint)
        // Draw red foreground
        paint.color = resources.getColor(R.color.home_circle_red)
        // Canvas angles start at 3 o'clock and grow clockwise, so 90 is the bottom; starting at 90
        // - sweep/2 centers the arc there, e.g. sweep 120 spans 30 to 150 degrees.
        canvas?.drawArc(RectF((DensityUtil.screenWidth - diameter + paint.strokeWidth) / 2,
                (height - diameter + paint.strokeWidth) / 2,
                (DensityUtil.screenWidth - diameter - paint.strokeWidth) / 2 + diameter,
                (height - diameter - paint.strokeWidth) / 2 + diameter),
                90 - sweepAngle / 2f, sweepAngle.toFloat(), false, paint)

    }

    fun stopAnimation() {
        animatorSet.cancel()
    }

    fun animateSweep(angle:Int, reverse:Boolean, onFinished:OnAnimationFinishedListener?){
        val anim = ValueAnimator()
        anim.duration = 1000L
        // Forward overshoots the target briefly before settling; reverse first swells past angle
        // and then drops to 0.
        if (reverse) {
            anim.setIntValues(angle,0)
            anim.interpolator = AnticipateInterpolator()
        } else {
            anim.setIntValues(0,angle)
            anim.interpolator = OvershootInterpolator()
        }
        anim.addUpdateListener(object :ValueAnimator.AnimatorUpdateListener{
            override fun onAnimationUpdate(animation: ValueAnimator?) {
                sweepAngle = animation?.animatedValue as Int
                postInvalidate()
            }
        })
        anim.addListener(object :Animator.AnimatorListener{
            override fun onAnimationEnd(animator: Animator?) {
                // Only a reverse run calls the listener; a forward run instead clears the flag and
                // builds and starts a fresh ring.
                if(reverse)
                    onFinished?.onAnimationFinished()
                else{
                    isReversing = false
                    startRingAnimation()
                    animatorSet.start()
                }
            }

            override fun onAnimationCancel(animator: Animator?) {

            }

            override fun onAnimationStart(animator: Animator?) {
                if (reverse){

                }else {
                    // Hides and stops the ring while the arc grows.
                    isReversing = true
                    animatorSet.cancel()
                }
            }

            override fun onAnimationRepeat(animator: Animator?) {

            }
        })
        anim.start()
    }

    fun collapseSweep(callback: OnAnimationFinishedListener) {
        // Starts from whatever angle is current, so a call during growth collapses from the
        // partial sweep.
        animateSweep(sweepAngle,true,callback)
    }

    fun animateToPercent(percent:Int) {
        // Integer math truncates: 75 gives 270 degrees, 33 gives 118.
        animateSweep(360*percent/100,false,null)
    }
}
