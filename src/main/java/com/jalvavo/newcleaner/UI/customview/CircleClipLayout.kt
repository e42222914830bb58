/*
 * Clips child drawing to a circle once setEnable(true) is called. The circle is rebuilt from the
 * current width and height on every draw, so it follows size changes with no extra bookkeeping.
 */
package com.jalvavo.newcleaner.UI.customview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * A frame that, once enabled, draws its children only inside the largest circle that fits it.
 */
class CircleClipLayout : FrameLayout {
    private var clip = false
    private val path = Path()

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun setEnable(enable: Boolean) {
        clip = enable
        invalidate()
    }

    /**
     * Only the children are clipped. The layout's own background is drawn before dispatchDraw and
     * stays rectangular.
     */
    override fun dispatchDraw(canvas: Canvas) {
        if (!clip) {
            super.dispatchDraw(canvas)
            return
        }
        path.reset()
        // Example: a 200x100 layout gives centre (100, 50) and radius 50, so the circle touches
        // the top and bottom edges.
        path.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW)
        canvas.save()
        canvas.clipPath(path)
        super.dispatchDraw(canvas)
        canvas.restore()
    }
}
