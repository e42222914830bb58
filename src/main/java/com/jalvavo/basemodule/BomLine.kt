/*
 * Draws a fixed zig-zag line and animates its stroke being traced from one end to the other. The
 * line is parsed once from an SVG path string. init builds the paint, the parsed path and a 0-to-1
 * animator. onFinishInflate wires up and starts that animator; on its first update after the view
 * has a width, it scales the path to the view and measures the length. Each update stores the
 * fraction in process and invalidates, onDraw turns that fraction into a dash pattern, and
 * detaching cancels the animator if it is still running.
 */
package com.jalvavo.basemodule

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.util.AttributeSet
import android.view.View
import com.jalvavo.basemodule.util.SvgPathParser

class BomLine: View{

    /**
     * Unscaled path in the design coordinates of pathData; it is drawn only through its scaled
     * copy finalPaht.
     */
    lateinit var path: Path
    /**
     * Scaled copy of path, built once on the first animator update with a positive width; it stays
     * null until then, so onDraw draws nothing before layout.
     */
    var finalPaht: Path? = null
    /**
     * Total length of finalPaht from PathMeasure, used as the full dash period in onDraw.
     */
    var length = 0f
    /**
     * Latest animated fraction, 0 to 1, of the path that is shown.
     */
    var process = 0f
    private val matrix  = Matrix()
    var animator: ValueAnimator? = null

    lateinit var bgPaint: Paint

    constructor(context: Context) : this(context, null) {}

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {}

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    private fun init() {
        bgPaint = Paint()
        bgPaint.setAntiAlias(true)
        bgPaint.setStrokeWidth(5f)
        bgPaint.setColor(Color.GRAY)
        bgPaint.setAlpha(85)
        bgPaint.setStyle(Paint.Style.STROKE)
        bgPaint.setStrokeCap(Paint.Cap.BUTT)
        // Runs from the constructor; pathData lives in the companion, so it is already set here.
        path = SvgPathParser.parse(pathData)

        animator = ValueAnimator.ofFloat(0f, 1f)

    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        animator!!.duration = 3000

        animator!!.addUpdateListener { animation ->
            if (width > 0 && finalPaht == null) {
                finalPaht = Path()
                // Scale the path from its 268x149 design size to the view size
                matrix.postScale(width.toFloat() / 268f, height.toFloat() / 149f)
                finalPaht?.addPath(path, matrix)
                val measure = PathMeasure(finalPaht, false)
                length = measure.length
            }
            process = animation.animatedValue as Float
            invalidate()
        }
        // With RESTART the trace jumps back to empty and draws again, so it plays 101 times of 3
        // seconds each.
        animator!!.repeatCount = 100
        animator!!.repeatMode = ValueAnimator.RESTART
        animator!!.start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (animator!!.isRunning) {
            animator!!.removeAllListeners()
            animator!!.cancel()
        }
    }

    override fun onDraw(canvas: Canvas?) {

        if (finalPaht != null) {
            // One dash covers the drawn part and one gap covers the rest, and the two always add
            // up to length; e.g. length 400 and process 0.25 give intervals 100 and 300, so the
            // first quarter of the line shows.
            val effect = DashPathEffect(floatArrayOf(length * process, length - length * process), 0f)
            bgPaint.pathEffect = effect
            canvas?.drawPath(finalPaht, bgPaint)
        }
        super.onDraw(canvas)

    }

    companion object{
        var pathData: String = "M1.098,106.611C1.098,106.611 17.714,43.437 20.599,43.437C23.485,43.437 40.253,108.306 43.139,108.306C46.024,108.306 52.347,30.206 55.233,30.206C58.118,30.206 69.057,116.863 71.942,116.863C74.827,116.863 85.881,28.795 90.93,34.209C95.98,39.622 104.17,147.56 107.055,147.56C109.94,147.56 111.937,37.605 117.707,49.593C123.478,61.58 132.473,118.233 135.358,118.233C138.244,118.233 142.444,1.538 145.329,1.538C148.215,1.538 160.361,96.188 165.05,101.602C169.738,107.016 176.774,40.283 179.659,40.283C182.544,40.283 195.902,86.262 200.23,92.063C204.558,97.863 213.958,41.463 216.843,41.463C219.729,41.463 228.772,94.086 231.658,94.086C234.543,94.086 244.975,15.263 247.86,15.263C250.745,15.263 266.083,108.306 266.083,108.306"
    }
}
