package com.cytavan.lksdlk.allin.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytavan.lksdlk.allin.R

// Brush colour swatches of the drawing board; the last slot is the colour-picker button, shown as "+".
class PaintAdapter(data: ArrayList<Int>) : BaseQuickAdapter<Int, BaseViewHolder>(R.layout.item_paint, data) {
    override fun convert(holder: BaseViewHolder, item: Int) {
        val picker = holder.layoutPosition == itemCount - 1
        holder.setText(R.id.tv_paint, if (picker) "+" else "")
        holder.setBackgroundColor(R.id.tv_paint, if (picker) Color.LTGRAY else item)
    }
}
