/*
 * Colour swatch of the colour panel: a filled circle in the colour given by android:tag ("#RRGGBB"), drawn smaller
 * inside a ring while checked.
 */
package com.landelia.camera.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class ColorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private var checked = false
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setcheck(check: Boolean) {
        checked = check
        invalidate()
    }

    fun getcolor(): Int = Color.parseColor(tag as String)

    override fun onDraw(canvas: Canvas) {
        val r = minOf(width, height) / 2f
        paint.style = Paint.Style.FILL
        paint.color = getcolor()
        canvas.drawCircle(width / 2f, height / 2f, if (checked) r * 0.7f else r, paint)
        if (checked) {
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = r * 0.12f
            paint.color = Color.GRAY
            canvas.drawCircle(width / 2f, height / 2f, r * 0.92f, paint)
        }
    }
}
