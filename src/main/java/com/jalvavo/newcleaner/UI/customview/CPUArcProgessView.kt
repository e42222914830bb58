/*
 * Draws a pulsing disc gauge in three layers: a filled background circle, a colored disc that
 * breathes between 85% and 101% scale, and a fixed white center disc on top. setProgress wraps the
 * value and rotates the whole view from it. It then replaces any running pulse animator with a
 * new, endlessly repeating one whose updates write scale and invalidate. onMeasure sizes the outer
 * and inner rectangles from the measure spec. releaseAnimator cancels the pulse and drops the
 * reference.
 */
package com.jalvavo.newcleaner.UI.customview

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import com.jalvavo.basemodule.util.UiUtils
import com.jalvavo.newcleaner.MyApplication
import com.jalvavo.newcleaner.R

class CPUArcProgessView : View {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // The styled attributes are obtained and recycled without reading any, so colors and sizes
        // come only from the field initializers.
        val attributes = context.theme.obtainStyledAttributes(attrs, R.styleable.ArcProgress, defStyleAttr, 0)
        attributes.recycle()
        initPaints()
    }
    private var progress: Float = 0.0f
    var animator: ValueAnimator? = null

    private var viewCache: HashMap<Int, View?>? = null
     fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view: View? = viewCache?.get(id)
        if (view == null) {
            view = findViewById(id)
            viewCache?.put(id, view)
        }
        return view
    }
    fun clearCache(){
        if (viewCache != null) viewCache!!.clear()
    }

    private var fillPaint: Paint = Paint()
    private var trackPaint: Paint = Paint()
    private val outerRect: RectF = RectF()
    private val innerRect: RectF = RectF()

    /**
     * Sizes and colors are read through MyApplication.getCurrentInstance() with !!, so
     * constructing the view before that instance exists throws.
     */
    private var strokeWidth: Float = UiUtils.dpToPx(MyApplication.getCurrentInstance()!!.resources, 14.0f)

    private var innerRadius: Float = UiUtils.dpToPx(MyApplication.getCurrentInstance()!!.resources, 110.0f)

    private val maxProgress: Float = 100f

    private var arcPath: Path = Path()

    var bgColor: Int = MyApplication.getCurrentInstance()!!.resources.getColor(R.color.gray2)          // 进度条背景色
    var safeColor: Int = MyApplication.getCurrentInstance()!!.resources.getColor(R.color.scan_switch_color)        // 进度条安全色
    var virusColor: Int = MyApplication.getCurrentInstance()!!.resources.getColor(R.color.scan_virus_color)        // 进度条结束颜色
    var argbEvaluator = ArgbEvaluator()

    protected fun initPaints() {
        trackPaint.isAntiAlias = true
        trackPaint.strokeWidth = 0f
        trackPaint.style = Paint.Style.FILL
        fillPaint.isAntiAlias = true
        fillPaint.strokeWidth = strokeWidth * 2.50f
        fillPaint.style = Paint.Style.FILL
        fillPaint.strokeCap = Paint.Cap.BUTT
        fillPaint.color = safeColor
    }

    fun releaseAnimator() {
        UiUtils.cancelAnimator(animator)
        this.animator = null
    }


    fun setProgress(progress: Float) {
        this.progress = progress
        if (this.progress > maxProgress) {
            this.progress %= maxProgress
        }

        // Rotation uses the argument as passed, not the wrapped field. For example, 0.5 gives
        // 360·0.5·2.5 = 450 degrees.
        rotation = 360 * progress * 2.5f

        argbEvaluator.evaluate(progress, safeColor, virusColor)
        fillPaint.color = safeColor
        invalidate()
        releaseAnimator()
        // Releasing first keeps a single pulse animator held. The scale goes from 0.85 up to 1.01
        // and back within each 800 ms cycle, eased at both ends, and repeats until released.
        animator = ValueAnimator.ofFloat(.85f,1.01f,.85f).apply {
            interpolator = AccelerateDecelerateInterpolator()
            duration = 800
            addUpdateListener {
                scale = it.animatedValue as Float
                invalidate()
            }
            repeatCount = ValueAnimator.INFINITE
            start()
        }

    }
    var scale = 1f
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        outerRect.set(0f, 0f, MeasureSpec.getSize(widthMeasureSpec).toFloat(), MeasureSpec.getSize(heightMeasureSpec).toFloat())
        val arcWidth = strokeWidth * 1.5f
        innerRect.set(outerRect.left + arcWidth, outerRect.top + arcWidth, outerRect.right - arcWidth, outerRect.bottom - arcWidth)
        // Reset before adding, so repeated measure passes rebuild a single full circle on
        // innerRect instead of stacking arcs.
        arcPath!!.reset()
        arcPath!!.addArc(innerRect, 0f, 360f)

        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }


    override fun onDraw(canvas: Canvas) {

        // A sweep of at least 360 degrees draws the whole oval. With the FILL track paint, that is
        // a solid bgColor disc filling outerRect at any progress.
        trackPaint.color = bgColor
        val startAngle = 0f + (progress * 360);
        canvas.drawArc(outerRect, startAngle, 360f+(progress * 360), false, trackPaint)

        // Save and restore bracket the scale around the view center, so only the pulsing disc
        // changes size. That disc's radius is half the width minus 30 px.
        canvas.save()
        Log.e("rrrr","scale : " + width / 2 + y)
        canvas.scale(scale,scale,width / 2f,height / 2f)
        fillPaint.color = safeColor
        canvas.drawCircle(width / 2f, height / 2f, width / 2f - 30,fillPaint)
        canvas.restore()

        // 背景色
        canvas.save()
        // The white disc has the fixed 110 dp innerRadius and is drawn last, so it covers the
        // middle of the pulsing disc.
        fillPaint.color = Color.WHITE
        canvas.scale(1f,1f)
        canvas.drawCircle(width / 2f, height / 2f, innerRadius,fillPaint)
        canvas.restore()
        super.onDraw(canvas)
    }

}
