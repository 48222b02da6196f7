// Stand-in for camerasdk's PhotoUtils: decodes a picture file, sampled down by powers of two so that its longer side
// stays within 2048 px.
package com.muzhi.camerasdk.library.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory

object PhotoUtils {
    fun getBitmap(path: String): Bitmap {
        val o = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, o)
        o.inSampleSize = 1
        while (maxOf(o.outWidth, o.outHeight) / o.inSampleSize > 2048) o.inSampleSize *= 2
        o.inJustDecodeBounds = false
        return BitmapFactory.decodeFile(path, o) ?: throw IllegalArgumentException("not a picture: $path")
    }
}
