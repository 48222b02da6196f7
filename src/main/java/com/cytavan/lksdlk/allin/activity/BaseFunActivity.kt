/*
 * Base of the single-video and single-picture tools: reads the "videoPath" / "imagePath" / "title"
 * extras, sets up the top bar with a save button that calls doSave, plays a preview, reports an
 * EpEditor run (the progress dialog closes, the new file is registered or deleted) and shows tips.
 */
package com.cytavan.lksdlk.allin.activity

import VideoHandle.OnEditorListener
import android.view.View
import android.widget.Toast
import android.widget.VideoView
import com.cytavan.lksdlk.allin.R
import com.cytavan.lksdlk.allin.ad.AdActivity
import com.cytavan.lksdlk.allin.util.FileUtils
import com.melrivel.pickmedialib.utils.MediaUtils
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

abstract class BaseFunActivity : AdActivity() {
    var videoPath = ""
    var imagePath = ""

    abstract fun doSave()

    fun initTopBar(topBar: QMUITopBarLayout) {
        topBar.addLeftBackImageButton().setOnClickListener { doOnBackPressed() }
        intent.getStringExtra("title")?.let { topBar.setTitle(it) }
        topBar.addRightTextButton("保存", R.id.top_bar_right_text).setOnClickListener { doSave() }
    }

    fun loadVideoPath(): Boolean {
        videoPath = intent.getStringExtra("videoPath") ?: ""
        return videoPath.isNotEmpty()
    }

    fun loadImagePath(): Boolean {
        imagePath = intent.getStringExtra("imagePath") ?: ""
        return imagePath.isNotEmpty()
    }

    fun playVideo(videoView: VideoView, path: String) {
        videoView.setVideoPath(path)
        videoView.start()
    }

    /** For an EpEditor run writing outPath; its calls come off the UI thread. */
    fun onEditorListenerShowVideo(outPath: String): OnEditorListener = object : OnEditorListener {
        override fun onSuccess() = runOnUiThread {
            closeProgressDialog()
            MediaUtils.refreshSystemMedia(this@BaseFunActivity, outPath)
            Toast.makeText(this@BaseFunActivity, "保存成功！可在系统相册查看~", Toast.LENGTH_SHORT).show()
        }

        override fun onFailure() = runOnUiThread {
            FileUtils.delFile(outPath)
            closeProgressDialog()
            Toast.makeText(this@BaseFunActivity, "保存失败！", Toast.LENGTH_SHORT).show()
        }

        override fun onProgress(progress: Float) {}
    }

    fun showNormalTip(view: View, msg: String) = showTip(view, msg, QMUITipDialog.Builder.ICON_TYPE_INFO)

    fun showErrorTip(view: View, msg: String) = showTip(view, msg, QMUITipDialog.Builder.ICON_TYPE_FAIL)

    private fun showTip(view: View, msg: String, type: Int) {
        val dialog = QMUITipDialog.Builder(this).setIconType(type).setTipWord(msg).create()
        dialog.show()
        view.postDelayed({ dialog.dismiss() }, 1500)
    }
}
