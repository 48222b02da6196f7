/*
 * Shows sticker thumbnails in a horizontal list. Tapping one adds the matching sticker to the
 * editing activity. The adapter displays getStickerData(), but the sticker that gets added comes
 * from getStickerOrigData() at the same position. Both lists must therefore keep the same order,
 * and the second must be at least as long as the first.
 */
package com.landelia.camera.fragment

import androidx.recyclerview.widget.LinearLayoutManager
import com.cytavan.lksdlk.allin.R
import com.cytavan.lksdlk.allin.activity.PiceditActivity
import com.cytavan.lksdlk.allin.adapter.StickersAdapter
import com.cytavan.lksdlk.allin.base.BaseFragment
import com.cytavan.lksdlk.allin.util.ThisUtils
import kotlinx.android.synthetic.main.fragment_stickers.*

class StickersFragment : BaseFragment() {
    // The hosting editor, looked up on use, so a fragment the system rebuilds reaches the new one.
    private val imageditactivity get() = requireActivity() as PiceditActivity
    private lateinit var adapter: StickersAdapter
    // Holds a value only during one click handler and is reset to -1 afterwards.
    private var clickPosition = -1

    override fun getLayoutId(): Int = R.layout.fragment_stickers

    override fun initKotlinWidget() {
        adapter = StickersAdapter(ThisUtils.getStickerData())
        adapter.setOnItemClickListener { _, _, position ->
            clickPosition = position
            if (clickPosition != -1)
                // A tap on position 2 adds getStickerOrigData()[2], not the displayed item itself.
                imageditactivity.addStickers(ThisUtils.getStickerOrigData()[clickPosition])
            clickPosition = -1
        }

        recycler_stickers.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recycler_stickers.adapter = adapter

        // Both buttons only close the fragment; stickers already added stay in place.
        qib_sure.setOnClickListener {
            imageditactivity.hideFragment()
        }

        qib_del.setOnClickListener {
            imageditactivity.hideFragment()
        }
    }
}
