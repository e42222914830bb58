/*
 * Draws a circular progress ring with three layers: a thin track circle, a wider background ring
 * and a rounded progress arc. The arc's length follows progress, and its start spins while an
 * animator runs. Colors, stroke widths and the initial progress come from the ArcProgress styled
 * attributes read in the constructor, and the paints are built after that. setProgress stores a
 * wrapped value and redraws. Its first call also starts an animator that drives animatedProgress
 * from 0 to 100 over BoostViewMode.getFirstDelay() ms. onMeasure derives the nested rectangles
 * that onDraw strokes.
 */
package com.jalvavo.newcleaner.UI.customview

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import com.jalvavo.basemodule.util.UiUtils
import com.jalvavo.newcleaner.R
import com.jalvavo.newcleaner.ViewMode.BoostViewMode

class BoostArcProgessView : View{
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        // readAttributes runs before initPaints, so the strokeWidth read from attributes is in
        // place when the paints are built. Its own setProgress call also reaches initPaints
        // through the invalidate override.
        val attributes = context.theme.obtainStyledAttributes(attrs, R.styleable.ArcProgress, defStyleAttr, 0)
        readAttributes(attributes)
        attributes.recycle()
        initPaints()
    }

    private var startAngle : Float = 0.0f
    private var progressSweep : Float = 0.0f
    private var currentStartAngle : Float = 0.0f

    private lateinit var trackPaint: Paint
    private lateinit var glowPaint: Paint
    private lateinit var progressPaint: Paint

    private var strokeWidth : Float = 0.0f
    private var glowWidth : Float = 0.0f

    private var progress : Float = 0.0f
    private var animatedProgress : Float = 0.0f

    private var trackColor : Int = 0

    private var arcAngle : Float  = 0.0f
    private var startOffset : Float = 0.0f

    private val defaultTrackColor = resources.getColor(R.color.gray2)
    private val switchColor = resources.getColor(R.color.scan_switch_color)
    private var bgColor = resources.getColor(R.color.boost_bg_color)
    private var virusColor = resources.getColor(R.color.scan_virus_color)

    private val maxProgress = 100

    var animator : ValueAnimator? = null

    private val defaultArcAngle : Float = 288.0f

    private val minSize : Int = UiUtils.dpToPx(resources,100.0f).toInt()

    private val strokeGapDp : Float = UiUtils.spToPx(resources,15.0f);
    private val defaultGlowWidth : Float = UiUtils.spToPx(resources,10.0f);
    private val defaultStrokeWidth : Float = UiUtils.dpToPx(resources,14.0f);
    private val marginDp : Float = UiUtils.dpToPx(resources,3f);

    private val OUTER_RECT: RectF = RectF()
    private val arcRect = RectF()
    private val boundsRect = RectF()
    private lateinit var progressPath: Path
    private lateinit var trackPath: Path


    protected fun readAttributes(attributes : TypedArray){
        trackColor = attributes.getColor(3, defaultTrackColor);
        bgColor = attributes.getColor(7,bgColor)
        virusColor = attributes.getColor(16,virusColor)
        // Falls back to 288 when the attribute is absent; the value feeds startOffset in
        // onMeasure.
        arcAngle = attributes.getDimension(0, defaultArcAngle)
        this.setProgress(attributes.getInt(8, 0).toFloat())
        strokeWidth = attributes.getDimension(9, defaultStrokeWidth)
        glowWidth = attributes.getDimension(2, defaultGlowWidth)
    }


    protected fun initPaints(){
        trackPaint = Paint()
        trackPaint.color = defaultTrackColor
        trackPaint!!.isAntiAlias = true
        trackPaint!!.strokeWidth = strokeWidth
        trackPaint!!.style = Paint.Style.STROKE
        trackPaint!!.strokeCap = Paint.Cap.BUTT


        glowPaint = Paint()
        glowPaint!!.isAntiAlias = true
        // The glow and progress strokes are 2.5 times strokeWidth. With the 14 dp default that is
        // 35 dp, so both cover the same band centered on arcRect's edge.
        glowPaint!!.strokeWidth = strokeWidth * 2.50f
        glowPaint!!.style = Paint.Style.STROKE
        glowPaint!!.strokeCap = Paint.Cap.ROUND


        progressPaint = Paint()
        progressPaint.color = virusColor
        progressPaint.isAntiAlias = true
        progressPaint.strokeWidth = strokeWidth * 2.50f
        progressPaint.style = Paint.Style.STROKE
        progressPaint.strokeCap = Paint.Cap.ROUND

        progressPath = Path()
        trackPath = Path()
    }

    /**
     * Each invalidation rebuilds every paint and replaces both paths with empty ones, so arcs
     * appended in onDraw after a call here start from a fresh path.
     */
    override fun invalidate() {
        initPaints()
        super.invalidate()
    }

    /**
     * Values over 100 wrap by modulo: 150 becomes 50, while exactly 100 stays 100. Negative values
     * are kept as given. Only a call made while animator is null starts the spin animation; later
     * calls just redraw.
     */
    fun setProgress(progress : Float){
        this.progress = progress
        if (this.progress > maxProgress) {
            this.progress %= maxProgress
        }
        invalidate()

        if(animator == null){
            startAnimation()
        }
    }

    fun startAnimation(){
        var ofFloat = ValueAnimator.ofFloat(0f,100f).setDuration(BoostViewMode.getFirstDelay().toLong())
        animator = ofFloat
        ofFloat.interpolator = DecelerateInterpolator(1.1f);
        ofFloat.addUpdateListener { animation ->
            var value = animation.animatedValue as Float
            if(value > maxProgress){
                value = maxProgress.toFloat();
            }
            animatedProgress = value
        }
        ofFloat.start()
    }

    override fun getSuggestedMinimumHeight(): Int {
        return minSize
    }

    override fun getSuggestedMinimumWidth(): Int {
        return minSize
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // OUTER_RECT is the measured area inset by half a stroke plus a 3 dp margin, which keeps
        // the track stroke inside the view. arcRect sits a further 1.5 strokes in. Example: a 300
        // px square with a 42 px stroke and a 9 px margin gives OUTER_RECT 30..270 and arcRect
        // 93..207.
        OUTER_RECT.set(strokeWidth/2+marginDp, strokeWidth/2+marginDp, MeasureSpec.getSize(widthMeasureSpec)-strokeWidth/2-marginDp, MeasureSpec.getSize(heightMeasureSpec)-strokeWidth/2-marginDp)

        val arcWidth  = strokeWidth*1.5f
        arcRect.set(OUTER_RECT.left+arcWidth, OUTER_RECT.top+arcWidth, OUTER_RECT.right-arcWidth, OUTER_RECT.bottom-arcWidth)

        boundsRect.set(arcRect.left, arcRect.top, arcRect.right, arcRect.bottom);

        // This is half the width times (1 − cos of half the missing angle). With 288 degrees the
        // gap is 72, half of that is 36, and cos 36° ≈ 0.809, so the offset is about 0.095 of the
        // width. It reads width, which holds the size from the previous layout.
        startOffset = width * 0.5f * (1 - Math.cos((360 - arcAngle) * .5f / 180 * Math.PI)).toFloat()

        setMeasuredDimension(widthMeasureSpec,heightMeasureSpec);

    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Angles start at -90, the top of the circle. A full progress of 100 sweeps 360 degrees,
        // and 25 sweeps 90.
        startAngle = -90.0f;
        progressSweep = progress / maxProgress * (360.0f)

        currentStartAngle = startAngle;

        trackPaint.color = trackColor;
        canvas.drawArc(OUTER_RECT, currentStartAngle, 360.0f, false, trackPaint);

        glowPaint.color = bgColor
        trackPath.addArc(arcRect,currentStartAngle,360.0f)
        canvas.drawPath(trackPath,glowPaint)

        progressPaint.color = virusColor;
        // The arc start turns seven full circles as animatedProgress goes from 0 to 100. At 50 it
        // is 50/100·360·7 − 90 = 1170 degrees, which points straight down.
        progressPath.addArc(arcRect, (animatedProgress/maxProgress) * 360.0f * 7.0f - 90,progressSweep)
        canvas.drawPath(progressPath,progressPaint)
    }
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Caches findViewById results by id; a null result is stored but looked up again on the next
     * call.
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
}
