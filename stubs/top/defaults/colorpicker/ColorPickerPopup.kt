// Stand-in for the colorpicker library's ColorPickerPopup: a dialog with red, green, blue (and alpha) sliders, an
// optional swatch and hex value, that hands the colour set to the observer on OK.
package top.defaults.colorpicker

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

class ColorPickerPopup private constructor(private val b: Builder) {
    abstract class ColorPickerObserver {
        abstract fun onColorPicked(color: Int)
    }

    class Builder(internal val context: Context) {
        internal var initialColor = Color.RED
        internal var enableAlpha = false
        internal var okTitle = "OK"
        internal var cancelTitle = "Cancel"
        internal var showIndicator = true
        internal var showValue = true
        fun initialColor(color: Int) = apply { initialColor = color }
        fun enableAlpha(enable: Boolean) = apply { enableAlpha = enable }
        fun okTitle(title: String) = apply { okTitle = title }
        fun cancelTitle(title: String) = apply { cancelTitle = title }
        fun showIndicator(show: Boolean) = apply { showIndicator = show }
        fun showValue(show: Boolean) = apply { showValue = show }
        fun build() = ColorPickerPopup(this)
    }

    fun show(observer: ColorPickerObserver) {
        val ctx = b.context
        var color = if (b.enableAlpha) b.initialColor else b.initialColor or Color.BLACK
        val swatch = View(ctx).apply { minimumHeight = 120 }
        val value = TextView(ctx)
        val box = LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL; setPadding(40, 20, 40, 0) }
        if (b.showIndicator) box.addView(swatch)
        if (b.showValue) box.addView(value)
        fun refresh() {
            swatch.setBackgroundColor(color)
            value.text = String.format("#%08X", color)
        }
        (if (b.enableAlpha) intArrayOf(24, 16, 8, 0) else intArrayOf(16, 8, 0)).forEach { shift ->
            box.addView(SeekBar(ctx).apply {
                max = 255
                progress = color ushr shift and 0xFF
                setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(s: SeekBar, p: Int, fromUser: Boolean) {
                        color = color and (0xFF shl shift).inv() or (p shl shift)
                        refresh()
                    }

                    override fun onStartTrackingTouch(s: SeekBar) {}
                    override fun onStopTrackingTouch(s: SeekBar) {}
                })
            })
        }
        refresh()
        AlertDialog.Builder(ctx).setView(box)
            .setPositiveButton(b.okTitle) { _, _ -> observer.onColorPicked(color) }
            .setNegativeButton(b.cancelTitle, null)
            .show()
    }
}
