/*
 * Puts each drawable resource id straight into the row's image view, without going through Glide.
 */
package com.cytavan.lksdlk.allin.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytavan.lksdlk.allin.R

/** Sticker pictures (drawable ids) of the video editor. */
class StickerAdapter(data: MutableList<Int>) : BaseQuickAdapter<Int, BaseViewHolder>(R.layout.item_video_sticker, data) {
    override fun convert(holder: BaseViewHolder, item: Int) {
        // item is a resource id, not a file path.
        holder.setImageResource(R.id.iv_video_sticker, item)
    }
}
