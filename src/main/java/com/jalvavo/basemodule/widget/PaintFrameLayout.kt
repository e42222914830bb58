/*
 * FrameLayout subclass holding a stroke paint for subclasses; the paint stays null until initPaint
 * is called, which neither the constructors nor onFinishInflate do here.
 */
package com.jalvavo.basemodule.widget

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.FrameLayout

class PaintFrameLayout : FrameLayout {

    private var paint: Paint? = null

    constructor(context: Context) : this(context, null) {}

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {}

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
    }

    /**
     * Builds an anti-aliased 10-pixel stroke paint with flat butt ends; each call replaces any
     * earlier paint.
     */
    protected fun initPaint() {
        paint = Paint()
        paint!!.setAntiAlias(true)
        paint!!.setStrokeWidth(10f)
        paint!!.setStyle(Paint.Style.STROKE)
        paint!!.setStrokeCap(Paint.Cap.BUTT)
    }
}
