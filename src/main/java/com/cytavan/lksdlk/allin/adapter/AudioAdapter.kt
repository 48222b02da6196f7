/* Rows of AudioActivity: name, duration and size, and the more button (qib_more). */
package com.cytavan.lksdlk.allin.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytavan.lksdlk.allin.R
import com.melrivel.pickmedialib.model.MediaModel

/**
 * Each row binds one MediaModel into the shared item_media layout; the list passed in is the
 * adapter's own data.
 */
class AudioAdapter(data: MutableList<MediaModel>) : BaseQuickAdapter<MediaModel, BaseViewHolder>(R.layout.item_media, data) {
    override fun convert(holder: BaseViewHolder, item: MediaModel) {
        // Every row shows the same system play icon, not a thumbnail. The info line joins the
        // model's duration and size strings with two spaces.
        holder.setImageResource(R.id.iv_media, android.R.drawable.ic_media_play)
            .setText(R.id.tv_media_name, item.name)
            .setText(R.id.tv_media_info, "${item.durationTransform}  ${item.sizeTransform}")
    }
}
