/*
 * Keeps one checked filter index and gives only that row the primary background.
 * updateCheckPosition moves the index and refreshes just the rows it affects.
 */
package com.cytavan.lksdlk.allin.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytavan.lksdlk.allin.R
import com.cytavan.lksdlk.allin.entity.FilterModel

/** Filter choices; the checked one (0 = no filter) is marked. */
class FilterAdapter(data: MutableList<FilterModel>) : BaseQuickAdapter<FilterModel, BaseViewHolder>(R.layout.item_filter, data) {
    private var checkPosition = 0

    fun getBaseCheckPosition() = checkPosition

    /** Checks position; false when it already was. */
    fun updateCheckPosition(position: Int): Boolean {
        if (position == checkPosition) return false
        val old = checkPosition
        checkPosition = position
        // Both rows are redrawn so the old one loses its highlight; for example, moving from 0 to
        // 3 refreshes rows 0 and 3 only.
        notifyItemChanged(old)
        notifyItemChanged(position)
        return true
    }

    override fun convert(holder: BaseViewHolder, item: FilterModel) {
        holder.setText(R.id.tv_filter_name, item.name)
            .setBackgroundResource(R.id.tv_filter_name, if (holder.adapterPosition == checkPosition) R.color.colorPrimary else R.color.dim)
    }
}
