/*
 * Draws a ring-shaped progress indicator: a solid base ring, with a thicker, dashed,
 * semi-transparent ring drawn on top along a circle inset from it. onMeasure computes the geometry
 * (arcRect for the base ring, arcPath for the dashed ring), and init builds the paints once via
 * initPaints. setProgress rotates the whole view, blends the dash colour between safeColor and
 * virusColor, then calls invalidate so onDraw repaints.
 */
package com.jalvavo.newcleaner.UI.customview

import android.animation.ArgbEvaluator
import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Log
import android.view.View
import com.jalvavo.basemodule.util.UiUtils
import com.jalvavo.newcleaner.MyApplication
import com.jalvavo.newcleaner.R

class ArcProgressView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0)
    : View(context, attrs, defStyleAttr) {


    private var basePaint:Paint? = null
    private var progressPaint:Paint? = null
    private var progress= 0f
    /**
     * Base stroke width in pixels, 30dp converted by UiUtils; the dashed ring uses 2.5 times this
     * width.
     */
    private var strokeWidth: Float = 0.toFloat()
    private val maxProgress: Float
    private var arcPath: Path? = null
    private val arcRect = RectF()
    private val pathRect = RectF()

    var bgColor: Int = 0
    var safeColor = MyApplication.getAppsFlyerKey()!!.resources.getColor(R.color.scan_switch_color)
    var virusColor  = MyApplication.getAppsFlyerKey()!!.resources.getColor(R.color.scan_virus_color)
    var argbEvaluator = ArgbEvaluator()

    init {
        strokeWidth = UiUtils.dpToPx(MyApplication.getAppsFlyerKey()!!.resources, 30f)
        maxProgress = 100f

        bgColor =   MyApplication.getAppsFlyerKey()!!.resources.getColor(R.color.gray2)
        context.theme.obtainStyledAttributes(attrs, R.styleable.ArcProgress,
                defStyleAttr, 0).recycle()

        initPaints()
    }

    protected fun initPaints() {
        basePaint = Paint()
        basePaint!!.isAntiAlias = true
        basePaint!!.strokeWidth = strokeWidth
        basePaint!!.style = Paint.Style.STROKE
        basePaint!!.strokeCap = Paint.Cap.BUTT

        progressPaint = Paint()
        progressPaint!!.isAntiAlias = true
        progressPaint!!.strokeWidth = strokeWidth* 2.5f
        progressPaint!!.style = Paint.Style.STROKE
        progressPaint!!.strokeCap = Paint.Cap.BUTT
        // Dashes are 40px on and 20px off with a 1px phase, and alpha 100 of 255 makes them
        // semi-transparent.
        progressPaint!!.pathEffect = DashPathEffect(floatArrayOf(40f,20f),1f)
        progressPaint!!.alpha = 100
        arcPath = Path()
    }

    fun setProgress(progress: Float) {
        val start = System.currentTimeMillis()
        this.progress = progress
        if (this.progress > maxProgress) {
            // Values above maxProgress wrap, e.g. 250 becomes 50; values at or below 100 are kept
            // as given.
            this.progress %= maxProgress
        }

        // Rotation is in degrees and uses the argument as passed, e.g. 0.1 gives 360 * 0.1 * 2.5 =
        // 90 degrees.
        rotation = 360*progress*2.5f

        // ArgbEvaluator treats progress as a blend fraction: 0 yields safeColor, 1 yields
        // virusColor and 0.5 an even mix.
        progressPaint!!.color =  argbEvaluator.evaluate(progress,safeColor,virusColor) as Int

        invalidate()
        Log.e("cccc",(System.currentTimeMillis()-start).toString())
    }





    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {



        // Insetting by half the stroke keeps the centred stroke inside the view; with a 60px
        // stroke on a 400px square, the rect spans 30 to 370.
        arcRect.set(strokeWidth / 2f, strokeWidth / 2f,
                MeasureSpec.getSize(widthMeasureSpec) - strokeWidth / 2f,
                MeasureSpec.getSize(heightMeasureSpec) - strokeWidth / 2f)


        // The dashed ring's circle is inset by one more stroke width, 90 to 310 in the same
        // example, so it sits inside the base ring.
        pathRect.set(arcRect.left+1.0f*strokeWidth,arcRect.top+1.0f*strokeWidth,arcRect.right - 1.0f*strokeWidth,arcRect.bottom - 1.0f*strokeWidth)
        arcPath!!.reset()
        arcPath!!.addArc(pathRect,0f,360f)



        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }





    override fun onDraw(canvas: Canvas) {

        val start = System.currentTimeMillis()
        basePaint!!.setColor(bgColor)

        // For non-negative progress the sweep is at least 360 degrees, so a full circle is drawn
        // and only its start angle follows progress.
        canvas.drawArc(arcRect, 0f + (progress * 360), 360 + (progress * 360), false, basePaint!!)

        canvas.drawPath(arcPath!!,progressPaint!!)
        Log.e("dddd",""+(System.currentTimeMillis()-start))

        super.onDraw(canvas)
    }


}
