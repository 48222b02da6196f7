/* Strip of the pictures chosen in SelectpuzzleActivity, each with a remove button (iv_del). */
package com.cytavan.lksdlk.allin.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytavan.lksdlk.allin.R
import com.melrivel.pickmedialib.model.MediaModel

class SelectpicAdapter(data: ArrayList<MediaModel>) : BaseQuickAdapter<MediaModel, BaseViewHolder>(R.layout.item_selectpic, data) {
    override fun convert(holder: BaseViewHolder, item: MediaModel) {
        Glide.with(context).load(item.path).centerCrop().into(holder.getView<ImageView>(R.id.iv_selectpic))
    }
}
