// Stand-in for the beautifylib picture-edit view: shows a bitmap fitted to the view; in paint mode finger strokes go
// on a layer (the eraser clears them) until surePaint() fixes them into the picture; drawable and text stickers are
// dragged unless locked; save() writes the composite as a JPG in the app's picture folder.
package com.yyx.beautifylib.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.cytavan.lksdlk.allin.App
import java.io.File
import java.io.FileOutputStream

class BeautifyImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {
    private class Sticker(val bmp: Bitmap, var x: Float, var y: Float)

    private var image: Bitmap? = null
    private var layer: Bitmap? = null
    private val stickers = ArrayList<Sticker>()
    private val pen = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        color = Color.RED
        strokeWidth = 10f
    }
    private val toView = Matrix()
    private var paint = false
    private var locked = false
    private var dragged: Sticker? = null
    private var lastX = 0f
    private var lastY = 0f

    fun setImage(bitmap: Bitmap) {
        image = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        layer = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        stickers.clear()
        invalidate()
    }

    fun isPaint(paint: Boolean) {
        this.paint = paint
    }

    /** Crop mode is never switched on here, so leaving it changes nothing. */
    fun isCrop(crop: Boolean) {}

    fun setEraser(eraser: Boolean) {
        pen.xfermode = if (eraser) PorterDuffXfermode(PorterDuff.Mode.CLEAR) else null
    }

    fun updatePaintView(color: Int, width: Float) {
        pen.color = color
        pen.strokeWidth = width
    }

    fun surePaint() {
        val img = image ?: return
        Canvas(img).drawBitmap(layer!!, 0f, 0f, null)
        layer!!.eraseColor(Color.TRANSPARENT)
        invalidate()
    }

    fun addSticker(drawableRes: Int) {
        val img = image ?: return
        val d = ContextCompat.getDrawable(context, drawableRes)!!
        val w = img.width / 4
        val bmp = Bitmap.createBitmap(w, w * d.intrinsicHeight / d.intrinsicWidth, Bitmap.Config.ARGB_8888)
        d.setBounds(0, 0, bmp.width, bmp.height)
        d.draw(Canvas(bmp))
        place(bmp)
    }

    fun addTextSticker(text: String, color: Int) {
        val img = image ?: return
        val p = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color; textSize = img.width / 10f }
        val bmp = Bitmap.createBitmap(p.measureText(text).toInt(), (p.textSize * 1.3f).toInt(), Bitmap.Config.ARGB_8888)
        Canvas(bmp).drawText(text, 0f, p.textSize, p)
        place(bmp)
    }

    private fun place(bmp: Bitmap) {
        val img = image!!
        stickers.add(Sticker(bmp, (img.width - bmp.width) / 2f, (img.height - bmp.height) / 2f))
        invalidate()
    }

    fun stickerLocked(locked: Boolean) {
        this.locked = locked
    }

    fun save(): String {
        val img = image ?: return ""
        val out = img.copy(Bitmap.Config.ARGB_8888, true)
        val c = Canvas(out)
        c.drawBitmap(layer!!, 0f, 0f, null)
        stickers.forEach { c.drawBitmap(it.bmp, it.x, it.y, null) }
        val file = File(App.getContext().imgPath, "${System.currentTimeMillis()}.jpg")
        FileOutputStream(file).use { out.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file.absolutePath
    }

    private fun fit(img: Bitmap) {
        val s = minOf(width.toFloat() / img.width, height.toFloat() / img.height)
        toView.setScale(s, s)
        toView.postTranslate((width - img.width * s) / 2, (height - img.height * s) / 2)
    }

    override fun onDraw(canvas: Canvas) {
        val img = image ?: return
        fit(img)
        canvas.save()
        canvas.concat(toView)
        canvas.drawBitmap(img, 0f, 0f, null)
        canvas.drawBitmap(layer!!, 0f, 0f, null)
        stickers.forEach { canvas.drawBitmap(it.bmp, it.x, it.y, null) }
        canvas.restore()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val img = image ?: return false
        fit(img)
        val inverse = Matrix()
        toView.invert(inverse)
        val p = floatArrayOf(event.x, event.y)
        inverse.mapPoints(p)
        val (x, y) = p
        val down = event.actionMasked == MotionEvent.ACTION_DOWN
        when {
            paint -> Canvas(layer!!).drawLine(if (down) x else lastX, if (down) y else lastY, x, y, pen)
            down -> dragged = if (locked) null else stickers.lastOrNull {
                x >= it.x && y >= it.y && x <= it.x + it.bmp.width && y <= it.y + it.bmp.height
            }
            else -> dragged?.let { it.x += x - lastX; it.y += y - lastY }
        }
        lastX = x
        lastY = y
        invalidate()
        return true
    }
}
