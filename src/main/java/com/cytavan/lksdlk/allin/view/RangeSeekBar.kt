/*
 * Maps values 0..maxValue linearly onto the width, inset by one thumb radius on each side. A touch
 * picks whichever thumb is nearer at touch-down and drags it for the rest of the gesture. Every
 * setter clamps its value, redraws and reports both values through changed.
 */
package com.cytavan.lksdlk.allin.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.cytavan.lksdlk.allin.R

/** Two thumbs over 0..max (ms); the listener hears the range at once and on every change. */
open class RangeSeekBar(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private var maxValue = 0
    /**
     * The minimum gap between the thumbs, applied only to later moves; setting it does not clamp
     * the current values again.
     */
    private var minDiff = 0
    protected var leftValue = 0
    protected var rightValue = 0
    private var listener: ((Int, Int) -> Unit)? = null
    private var dragLeft = true
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * A third of the view height, so it is 0 before layout.
     */
    private val radius get() = height / 3f

    fun setSeekBarChangeListener(listener: (min: Int, max: Int) -> Unit) {
        this.listener = listener
        changed()
    }

    fun setMaxValue(max: Int) {
        maxValue = max
        // A new max also moves the right thumb to it and leaves the left thumb where it is.
        rightValue = max
        changed()
    }

    fun setLeftProgress(value: Int) {
        // Requires rightValue - minDiff to be at least 0, since coerceIn throws on an empty range.
        leftValue = value.coerceIn(0, rightValue - minDiff)
        changed()
    }

    fun setRightProgress(value: Int) {
        rightValue = value.coerceIn(leftValue + minDiff, maxValue)
        changed()
    }

    fun setProgressMinDiff(diff: Int) {
        minDiff = diff
    }

    private fun changed() {
        invalidate()
        listener?.invoke(leftValue, rightValue)
    }

    /**
     * maxOf(1, …) avoids dividing by zero before setMaxValue. For width 300, radius 10, max 1000
     * and value 500: 10 + 280 * 500 / 1000 = 150.
     */
    private fun xOf(value: Int) = radius + (width - 2 * radius) * value / maxOf(1, maxValue)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The inverse of xOf, left unclamped here; the setters clamp it, so dragging past either
        // end pins the thumb.
        val value = ((event.x - radius) / (width - 2 * radius) * maxValue).toInt()
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            // On a tie the right thumb is chosen, so when both thumbs sit together only the right
            // one moves, and only rightwards.
            dragLeft = Math.abs(event.x - xOf(leftValue)) < Math.abs(event.x - xOf(rightValue))
            // Stops scrolling parents from taking over the drag.
            parent?.requestDisallowInterceptTouchEvent(true)
        }
        if (dragLeft) setLeftProgress(value) else setRightProgress(value)
        return true
    }

    override fun onDraw(canvas: Canvas) {
        val y = height / 2f
        paint.strokeWidth = radius / 2
        paint.color = Color.LTGRAY
        canvas.drawLine(radius, y, width - radius, y, paint)
        paint.color = ContextCompat.getColor(context, R.color.colorPrimary)
        canvas.drawLine(xOf(leftValue), y, xOf(rightValue), y, paint)
        canvas.drawCircle(xOf(leftValue), y, radius, paint)
        canvas.drawCircle(xOf(rightValue), y, radius, paint)
    }
}
