/*
 * Draws a filled circle of a chosen color that grows outward from a given point, as an animated
 * color reveal. startAnimation stores the center and color, sets up the shared paint and runs a
 * ValueAnimator. Each animator update writes radius and invalidates, so onDraw repaints the circle
 * every frame. When the animation ends, the optional callback fires. findCachedView and clearCache
 * keep a lazily built id-to-view map for child lookups.
 */
package com.jalvavo.newcleaner.UI.customview

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateInterpolator

class BackGroudView : View {
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context,attrs,defStyleAttr)


    var pointx : Int = 0
    var pointy : Int = 0
    var bgColor : Int = Color.RED
    var radius : Float = 0.0f
    var mPaint : Paint = Paint()

    /**
     * The final radius is the measured height read at call time, so calling this before
     * measurement animates to 0. Example: a height of 800 grows the radius from 0 to 800 over 500
     * ms, slowly at first and then faster.
     */
    fun startAnimation(x:Int,y:Int,color:Int,callback : AnimationCallback?){
        pointx = x;
        pointy = y;
        bgColor = color;
        radius = measuredHeight.toFloat();
        mPaint.isAntiAlias = true;
        mPaint.setColor(bgColor);
        mPaint.style = Paint.Style.FILL
        var anim = ValueAnimator.ofFloat(0.0f, radius);
        anim.duration = 500;
        anim.interpolator = AccelerateInterpolator(1.4f);
        anim.addUpdateListener { animation ->
            radius = animation.animatedValue as Float
            invalidate()
        }
        anim.addListener(AnimationEndListener(callback));
        anim.start();
    }

    override fun onDraw(canvas: Canvas?) {
        canvas!!.drawCircle(pointx.toFloat(),pointy.toFloat(),radius,mPaint)
        super.onDraw(canvas)
    }

    private var viewCache: HashMap<Int, View?>? = null
    /**
     * A null lookup result is stored as well, but HashMap.get then returns null again, so that id
     * is searched anew on every call.
     */
    fun findCachedView(id:Int): View? {
        if (viewCache == null) {
            viewCache = HashMap<Int,View?>()
        }
        var view : View? = viewCache?.get(id)
        if(view == null){
            view = findViewById(id)
            viewCache?.put(id,view);
        }
        return view;
    }

    fun clearCache(){
        viewCache?.clear()
    }
    interface AnimationCallback{
        fun onFinished()
    }

    // Notifies the callback once the reveal animation has finished
    private class AnimationEndListener(private val callback: AnimationCallback?) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            callback?.onFinished()
        }
    }
}
