/* Rows of PiclistActivity: thumbnail, name, size and the more button (qib_more). */
package com.cytavan.lksdlk.allin.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytavan.lksdlk.allin.R
import com.melrivel.pickmedialib.model.MediaModel

/**
 * Uses the same item_media row layout and view ids as VedioAdpter.
 */
class PicAdpter(data: ArrayList<MediaModel>) : BaseQuickAdapter<MediaModel, BaseViewHolder>(R.layout.item_media, data) {
    override fun convert(holder: BaseViewHolder, item: MediaModel) {
        // centerCrop fills the thumbnail view by cropping its edges instead of leaving empty bars.
        Glide.with(context).load(item.path).centerCrop().into(holder.getView<ImageView>(R.id.iv_media))
        // The info line shows only the formatted size; video rows put the duration before it.
        holder.setText(R.id.tv_media_name, item.name).setText(R.id.tv_media_info, item.sizeTransform)
    }
}
