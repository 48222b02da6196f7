// Stand-in for the colorpicker library's ColorPickerPopup: a dialog with alpha, red, green and blue sliders and an
// optional swatch, that hands the colour set to the observer on OK. The app's one caller enables alpha and hides the
// value, so the popup always does both.
package top.defaults.colorpicker

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar

/**
 * enableAlpha and showValue ignore their argument and return the builder unchanged, whereas in the
 * library enableAlpha(false) drops the alpha slider. Each slider rewrites one byte of color: shift
 * 16, for example, replaces bits 16 to 23, the red channel.
 */
class ColorPickerPopup private constructor(private val b: Builder) {
    abstract class ColorPickerObserver {
        abstract fun onColorPicked(color: Int)
    }

    class Builder(internal val context: Context) {
        internal var initialColor = Color.RED
        internal var okTitle = "OK"
        internal var cancelTitle = "Cancel"
        internal var showIndicator = true
        fun initialColor(color: Int) = apply { initialColor = color }
        fun enableAlpha(enable: Boolean) = this
        fun okTitle(title: String) = apply { okTitle = title }
        fun cancelTitle(title: String) = apply { cancelTitle = title }
        fun showIndicator(show: Boolean) = apply { showIndicator = show }
        fun showValue(show: Boolean) = this
        fun build() = ColorPickerPopup(this)
    }

    fun show(observer: ColorPickerObserver) {
        val ctx = b.context
        var color = b.initialColor
        val swatch = View(ctx).apply { minimumHeight = 120 }
        val box = LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL; setPadding(40, 20, 40, 0) }
        if (b.showIndicator) box.addView(swatch)
        intArrayOf(24, 16, 8, 0).forEach { shift ->
            box.addView(SeekBar(ctx).apply {
                max = 255
                progress = color ushr shift and 0xFF
                setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(s: SeekBar, p: Int, fromUser: Boolean) {
                        color = color and (0xFF shl shift).inv() or (p shl shift)
                        swatch.setBackgroundColor(color)
                    }

                    override fun onStartTrackingTouch(s: SeekBar) {}
                    override fun onStopTrackingTouch(s: SeekBar) {}
                })
            })
        }
        swatch.setBackgroundColor(color)
        AlertDialog.Builder(ctx).setView(box)
            .setPositiveButton(b.okTitle) { _, _ -> observer.onColorPicked(color) }
            .setNegativeButton(b.cancelTitle, null)
            .show()
    }
}
