/*
 * Shows a thumbnail and a state text for each video row. Progress values pushed through
 * setCompressPosition are read back by adapter position in convert.
 */
package com.cytavan.lksdlk.allin.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytavan.lksdlk.allin.R
import com.melrivel.pickmedialib.model.MediaModel

/** The videos to compress, each with its state: 1-99 running, 100 done, -100 failed. */
class CompressVidAdapter(data: ArrayList<MediaModel>) : BaseQuickAdapter<MediaModel, BaseViewHolder>(R.layout.item_compress_vid, data) {
    /**
     * Progress is keyed by adapter position, not by item, so the keys must follow the current
     * order of data.
     */
    private val progress = HashMap<Int, Int>()

    fun setCompressPosition(position: Int, progress: Int) {
        // Each call redraws only that one row.
        this.progress[position] = progress
        notifyItemChanged(position)
    }

    override fun convert(holder: BaseViewHolder, item: MediaModel) {
        Glide.with(context).load(item.path).into(holder.getView<ImageView>(R.id.iv_compress_vid))
        // A row that was never given a value has no key, so it falls back to showing the video's
        // duration.
        val p = progress[holder.adapterPosition]
        holder.setText(R.id.tv_compress_state, when (p) {
            null -> item.durationTransform
            100 -> "已完成"
            -100 -> "失败"
            else -> "压缩中$p%"
        })
    }
}
