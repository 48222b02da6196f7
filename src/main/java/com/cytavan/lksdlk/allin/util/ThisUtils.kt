package com.cytavan.lksdlk.allin.util

import com.cytavan.lksdlk.allin.R

object ThisUtils {
    /** prefix + the length from start to end (seconds) as mm:ss. */
    fun formatTimeUnit(prefix: String, end: Int, start: Int): CharSequence = prefix + formatTime((end - start) * 1000)

    /** Milliseconds as mm:ss. */
    fun formatTime(msec: Int): String = String.format("%02d:%02d", msec / 60000, msec / 1000 % 60)

    /** Sticker pictures (drawable ids). */
    fun getStickerOrigData(): MutableList<Int> = mutableListOf(R.drawable.sticker_1, R.drawable.sticker_2,
        R.drawable.sticker_3, R.drawable.sticker_4, R.drawable.sticker_5, R.drawable.sticker_6)

    /** Their thumbnails, in the same order: the placeholder pictures are small enough to be their own. */
    fun getStickerData(): MutableList<Int> = getStickerOrigData()
}
