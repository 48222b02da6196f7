package com.cytavan.lksdlk.allin.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytavan.lib.screening.bean.DeviceInfo
import com.cytavan.lksdlk.allin.R

/** Rows of DLNA renderers by name; the row set by setPos is highlighted as the selected one. */
class DevicesAdapter(data: MutableList<DeviceInfo>? = null) :
    BaseQuickAdapter<DeviceInfo, BaseViewHolder>(R.layout.item_device, data) {
    private var selected = -1

    fun setPos(pos: Int) {
        selected = pos
    }

    override fun convert(holder: BaseViewHolder, item: DeviceInfo) {
        val on = holder.layoutPosition == selected
        holder.setText(R.id.tv_device_name, item.name)
            .setTextColorRes(R.id.tv_device_name, if (on) R.color.white else R.color.text)
            .setBackgroundResource(R.id.tv_device_name, if (on) R.color.color1a79 else 0)
    }
}
