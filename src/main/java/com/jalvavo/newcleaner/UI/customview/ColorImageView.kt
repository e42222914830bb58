/*
 * An AppCompatImageView subclass whose constructors, onFinishInflate and onDraw all defer to the
 * parent, so it draws like a plain image view.
 */
package com.jalvavo.newcleaner.UI.customview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet

class ColorImageView:AppCompatImageView{

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context?) : super(context) {
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
    }


    /**
     * Does not read color; it only schedules a redraw through invalidate.
     */
    fun setColor(color:Int){

        this.invalidate()
    }

    override fun onDraw(canvas: Canvas?) {

        val path= Path()

        super.onDraw(canvas)
    }


}
