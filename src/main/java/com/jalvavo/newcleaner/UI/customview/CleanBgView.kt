/*
 * Shows balls spreading from a given point behind the image. startEmitting schedules a
 * FloatingBall to be added on a timer, onDraw paints every ball in the shared list, and detaching
 * cancels each ball's animation.
 */
package com.jalvavo.newcleaner.UI.customview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Handler
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet

import com.jalvavo.newcleaner.R

class CleanBgView : AppCompatImageView {

    var list: MutableList<FloatingBall> = ArrayList()
    var mPaint = Paint()
    var centerX = 0
    var centerY = 0

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context?) : super(context)

    fun startEmitting(x:Int,y:Int) {
        centerX = x
        centerY = y
        // Handler() binds to the calling thread's looper, so startEmitting must run on a thread
        // that has one.
        var handler = Handler()
        // Adds a ball every 50 ms until more than 66 exist
        var task = object : Runnable {
            override fun run() {
                // The size check runs before adding, so the list stops at 67 balls, about 3.3 s at
                // 50 ms apart; a second startEmitting call shares this same cap.
                if (list.size <= 66) {
                    val ball = FloatingBall(width, height, x, y, resources.getColor(R.color.scan_virus_color))
                    list.add(ball)
                    handler.postDelayed(this, 50)
                } else {
                    return
                }

            }
        }
        handler.post(task)

        mPaint.isAntiAlias = true
        mPaint.color = Color.WHITE
        mPaint.style = Paint.Style.FILL
        mPaint.strokeCap = Paint.Cap.ROUND
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (list.isNotEmpty()) {
            val iterator = list.iterator()
            for (floatingBall in iterator){
                floatingBall.cancelAnimation()
            }
        }
    }

    override fun onDraw(canvas:Canvas?) {
        // Balls are painted before super, so the image lands on top of them.
        list.forEach { floatingBall -> floatingBall.draw(canvas) }
        super.onDraw(canvas)
    }
}
