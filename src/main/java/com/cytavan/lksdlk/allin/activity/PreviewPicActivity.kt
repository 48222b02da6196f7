package com.cytavan.lksdlk.allin.activity

import android.content.Context
import com.bumptech.glide.Glide
import com.luck.picture.lib.photoview.PhotoView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.cytavan.lksdlk.allin.R
import kotlin.jvm.JvmStatic
import org.jetbrains.anko.startActivity

/**
 * Shows a single image full-screen in a zoomable PhotoView. The path is passed as the imagePath
 * extra by show and read back by loadImagePath from BaseFunActivity, and Glide loads it only when
 * that call returns true.
 */
class PreviewPicActivity : BaseFunActivity() {
    override fun init() {
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton().setOnClickListener { finish() }
        if (loadImagePath()) {
            Glide.with(this).load(imagePath).into(findViewById<PhotoView>(R.id.pv_preview))
        }
    }

    override fun doSave() {
    }

    override fun getContentViewId() = R.layout.activity_fun_preview_pic

    companion object {
        @JvmStatic
        fun show(context: Context, path: String) {
            // The key must match the one loadImagePath reads.
            context.startActivity<PreviewPicActivity>("imagePath" to path)
        }
    }
}
