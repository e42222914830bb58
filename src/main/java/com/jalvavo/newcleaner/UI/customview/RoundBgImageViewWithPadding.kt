/*
 * Paints a filled circle behind its image, in a color that setColor can change.
 */
package com.jalvavo.newcleaner.UI.customview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet

import com.jalvavo.newcleaner.R

class RoundBgImageViewWithPadding:AppCompatImageView {
    var virusColor = resources.getColor(R.color.scan_virus_color)


    var mPaint = Paint()

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context?) : super(context)

    override fun onFinishInflate() {
        super.onFinishInflate()
            // This setup runs only when the view is inflated; setColor replaces the color at any
            // time.
            mPaint.isAntiAlias = true
            mPaint.color  = virusColor
            mPaint.style = Paint.Style.FILL

    }

    fun setColor(color: Int) {
        mPaint.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas?) {
        // The circle is centered in the measured box with radius half the height minus bottom
        // padding, so 100 px tall with 10 px padding gives 40 px; it is drawn before super, so the
        // image sits on top.
        canvas!!.drawCircle((measuredWidth/2f),
                (measuredHeight/2f),
                (measuredHeight/2f) - paddingBottom, mPaint)
        super.onDraw(canvas)
    }

}
