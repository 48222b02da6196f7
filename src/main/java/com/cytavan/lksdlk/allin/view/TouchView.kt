package com.cytavan.lksdlk.allin.view

import android.content.Context
import android.view.MotionEvent
import android.view.View

/** A sticker the finger drags; the finger leaving the limits (screen pixels) marks it out of limits. */
class TouchView(context: Context) : View(context) {
    interface OnLimitsListener {
        fun OnOutLimits(x: Float, y: Float)
        fun OnInnerLimits(x: Float, y: Float)
    }

    interface OnTouchListener {
        fun onDown(view: TouchView?, event: MotionEvent?)
        fun onUp(view: TouchView, event: MotionEvent?)
        fun onMove(view: TouchView?, event: MotionEvent?)
    }

    private var minX = 0
    private var maxX = Int.MAX_VALUE
    private var minY = 0
    private var maxY = Int.MAX_VALUE
    private var lastX = 0f
    private var lastY = 0f
    private var limitsListener: OnLimitsListener? = null
    private var touchListener: OnTouchListener? = null
    var isOutLimits = false
        private set

    fun setLimitsX(min: Int, max: Int) {
        minX = min
        maxX = max
    }

    fun setLimitsY(min: Int, max: Int) {
        minY = min
        maxY = max
    }

    fun setOnLimitsListener(listener: OnLimitsListener) {
        limitsListener = listener
    }

    fun setOnTouchListener(listener: OnTouchListener) {
        touchListener = listener
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.rawX
        val y = event.rawY
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> touchListener?.onDown(this, event)
            MotionEvent.ACTION_MOVE -> {
                translationX += x - lastX
                translationY += y - lastY
                isOutLimits = x < minX || x > maxX || y < minY || y > maxY
                if (isOutLimits) limitsListener?.OnOutLimits(x, y) else limitsListener?.OnInnerLimits(x, y)
                touchListener?.onMove(this, event)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> touchListener?.onUp(this, event)
        }
        lastX = x
        lastY = y
        return true
    }
}
