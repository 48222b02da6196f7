// Stand-in for camerasdk's PhotoUtils: decodes a picture file.
package com.muzhi.camerasdk.library.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory

object PhotoUtils {
    fun getBitmap(path: String): Bitmap = BitmapFactory.decodeFile(path)
}
