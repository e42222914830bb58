/*
 * Builds a layered scan indicator. Once inflated, it tints its background and color child views
 * and starts one shared scale animation on three of them. Callers then drive applyProgress, which
 * spins the content image and, in mode 0, blends the color layer from the safe color toward the
 * virus color. Colors and stroke width come from the application's resources in init, so
 * MyApplication.currentInstance must be set before this view is built or the !! throws.
 */
package com.jalvavo.newcleaner.UI.customview

import android.animation.ArgbEvaluator
import android.content.Context
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import android.view.animation.AnimationUtils
import android.widget.FrameLayout

import com.jalvavo.basemodule.util.UiUtils
import com.jalvavo.newcleaner.MyApplication
import com.jalvavo.newcleaner.R

class CleanArcProgessViewNew @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    private var strokePaint: Paint? = null
    private var dashPaint: Paint? = null
    private var progress = 0f
    private var strokeWidth : Float
    private var path: Path? = null
    private val progressBounds = RectF()
    private val innerBounds = RectF()
    private val maxProgress: Float
    var argbEvaluator : ArgbEvaluator

    var bgColor : Int
    var virusColor : Int
    var safeColor : Int

    init {
        // 30 dp converted to pixels; the dash paint below uses 2.5 times this, so 75 dp.
        strokeWidth = UiUtils.dpToPx(MyApplication.currentInstance!!.resources,30f)
        maxProgress = 100f
        bgColor = MyApplication.currentInstance!!.resources.getColor(R.color.gray2)
        safeColor = MyApplication.currentInstance!!.resources.getColor(R.color.scan_switch_color)
        virusColor = MyApplication.currentInstance!!.resources.getColor(R.color.scan_virus_color)
        val a = context.theme.obtainStyledAttributes(attrs, R.styleable.ArcProgress, defStyleAttr, 0)
        a.recycle()
        initPaints()
        argbEvaluator = ArgbEvaluator()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // These lookups assume the inflated children include views with ids bg, red_color and
        // clean_content; if one is absent, the call on the null result throws.
        val bg = findViewById<RoundBgImageView>(R.id.bg)
        bg.setColor(bgColor)
        val red_color = findViewById<RoundBgImageView>(R.id.red_color)
        red_color.setColor(virusColor)
        findViewById<RoundBgImageView>(R.id.red_color).alpha = 0.9f
        // One Animation instance is attached to all three views and started after each assignment,
        // so they share its timing and scale together over 600 ms.
        val anim = AnimationUtils.loadAnimation(context, R.anim.clean_scale)
        anim.duration = 600L
        findViewById<RoundBgImageView>(R.id.red_color).animation = anim
        anim.start()
        findViewById<AppCompatImageView>(R.id.clean_content).animation = anim
        anim.start()
        findViewById<RoundBgImageView>(R.id.bg).animation = anim
        anim.start()
    }


    protected fun initPaints(){
        strokePaint = Paint()
        strokePaint!!.setAntiAlias(true)
        strokePaint!!.setStrokeWidth(strokeWidth)
        strokePaint!!.setStyle(Paint.Style.STROKE)
        strokePaint!!.setStrokeCap(Paint.Cap.BUTT)

        dashPaint = Paint()
        dashPaint!!.setAntiAlias(true)
        dashPaint!!.setStrokeWidth(strokeWidth * 2.5f)
        dashPaint!!.setStyle(Paint.Style.STROKE)
        dashPaint!!.setStrokeCap(Paint.Cap.BUTT)
        // Dashes of 40 px with 20 px gaps and a phase of 1; alpha 100 of 255 makes the stroke
        // translucent.
        dashPaint!!.setPathEffect(DashPathEffect(floatArrayOf(40f, 20f), 1f))
        dashPaint!!.alpha = 100
        path = Path()
    }

    fun applyProgress(progress: Float, mode: Int) {
        this.progress = progress
        // Only the stored field wraps, so 130 becomes 30; the rotation and color below read the
        // parameter and still see 130.
        if (this.progress > this.maxProgress) {
            this.progress %= this.maxProgress
        }
        // Turns 900 degrees per unit of progress, e.g. 0.1 gives 90 degrees.
        findViewById<AppCompatImageView>(R.id.clean_content).rotation = (360 * progress * 2.5f)
        findViewById<AppCompatImageView>(R.id.clean_content).invalidate()
        // ArgbEvaluator interpolates each ARGB channel by the fraction, so 0 yields the safe color
        // and 0.5 the midpoint; the result is typed Any, hence the cast before passing it on.
        if (mode == 0){
            // Blend from the safe color towards the virus color
            val progressColor = argbEvaluator.evaluate(progress,safeColor,virusColor)
            findViewById<RoundBgImageView>(R.id.red_color).setColor(progressColor as Int)
            dashPaint!!.color = progressColor
        }
        invalidate()
    }


}
