/* Stand-in for the cropper's CropAdapter (not in com.edmodo:cropper 1.0.1): a row of aspect-ratio
   choices; a tap marks the choice and hands it to the listener. */
package com.edmodo.cropper.adapter

import android.graphics.Color
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class CropAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    class CropModel(val name: String, val isFixAspectRatio: Boolean, val aspectRatioX: Int, val aspectRatioY: Int)

    private val models = listOf(CropModel("自由", false, 1, 1), CropModel("1:1", true, 1, 1), CropModel("4:3", true, 4, 3),
            CropModel("3:4", true, 3, 4), CropModel("16:9", true, 16, 9), CropModel("9:16", true, 9, 16))
    private var checked = 0
    private var checkColor = Color.BLUE
    private var listener: ((CropModel) -> Unit)? = null

    fun setCheckColor(color: Int) = apply { checkColor = color }

    fun setListener(listener: (CropModel) -> Unit) = apply { this.listener = listener }

    override fun getItemCount() = models.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val tv = TextView(parent.context)
        val pad = (parent.resources.displayMetrics.density * 12).toInt()
        tv.setPadding(pad, pad, pad, pad)
        return object : RecyclerView.ViewHolder(tv) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val tv = holder.itemView as TextView
        tv.text = models[position].name
        tv.setTextColor(if (position == checked) checkColor else Color.GRAY)
        tv.setOnClickListener {
            val old = checked
            checked = holder.adapterPosition
            notifyItemChanged(old)
            notifyItemChanged(checked)
            listener?.invoke(models[checked])
        }
    }
}
