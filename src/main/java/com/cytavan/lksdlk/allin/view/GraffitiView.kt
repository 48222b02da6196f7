/*
 * Each touch-down starts a new Path and each move extends the newest one. All paths are redrawn
 * every frame with one red, round-capped paint, and nothing in the class removes them.
 */
package com.cytavan.lksdlk.allin.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/** Finger doodles over the video; pathSum counts the strokes. */
class GraffitiView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val paths = ArrayList<Path>()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.RED
        style = Paint.Style.STROKE
        // 6 dp converted to pixels, for example 18 px at density 3.
        strokeWidth = 6 * resources.displayMetrics.density
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }
    val pathSum get() = paths.size

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> paths.add(Path().apply { moveTo(event.x, event.y) })
            MotionEvent.ACTION_MOVE -> paths.lastOrNull()?.lineTo(event.x, event.y)
        }
        invalidate()
        // Returning true claims the gesture, so MOVE events keep arriving after DOWN.
        return true
    }

    override fun onDraw(canvas: Canvas) {
        paths.forEach { canvas.drawPath(it, paint) }
    }
}
