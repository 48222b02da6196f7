/*
 * Plays a video on a loop in a square TextureView, mirrored left to right, and exports a flipped
 * copy when saved. Once the texture's surface exists, a MediaPlayer is built on it. When the
 * player is prepared, the view is made square and the frame is fitted through one Matrix, which
 * the mirror button also flips. The mirror flag decides whether doSave exports anything, and the
 * playback position is kept across pause and resume.
 */
package com.cytavan.lksdlk.allin.activity

import VideoHandle.EpEditor
import VideoHandle.EpVideo
import android.content.Context
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.view.Surface
import android.view.TextureView
import android.widget.FrameLayout
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.cytavan.lksdlk.allin.App
import com.cytavan.lksdlk.allin.R
import com.cytavan.lksdlk.allin.util.FileUtils
import kotlinx.android.synthetic.main.activity_fun_mirror.*
import org.jetbrains.anko.startActivity

class MirrorActivity : BaseFunActivity(), TextureView.SurfaceTextureListener {

    private var mediaPlayer: MediaPlayer? = null

    private var displaySurface: Surface? = null

    override fun getContentViewId(): Int {
        return R.layout.activity_fun_mirror
    }

    override fun init() {
        initTopBar(topBar)
        if (loadVideoPath()) {
            initView()
        }

        showSecondPageAd_TwoBanner(bannerView, bannerView2)
    }

    private fun initView() {
        // Playback starts only from onSurfaceTextureAvailable, so the video never plays without
        // this listener.
        texture_view.surfaceTextureListener = this
        iv_mirror.setColorFilter(ContextCompat.getColor(this, R.color.color1a79))
        iv_mirror.setOnClickListener {
            // The preview starts mirrored and mirror starts true, so each tap flips the flag and
            // the picture together, and the icon tint shows the current state.
            mirror = !mirror
            if (mirror) {
                iv_mirror.setColorFilter(ContextCompat.getColor(this, R.color.color1a79))
            } else {
                iv_mirror.setColorFilter(Color.WHITE)
            }
            // Post-multiplies a horizontal flip about x = minSize / 2, the middle of the square
            // view, on top of the fit transform.
            matrix.postScale(-1f, 1f, minSize / 2, 0f)
            texture_view.setTransform(matrix)
            texture_view.postInvalidate()
        }
    }

    private var minSize = 0f
    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        System.out.println("onSurfaceTextureAvailable")
        displaySurface = Surface(surface)
        mediaPlayer = MediaPlayer()
        mediaPlayer?.setDataSource(videoPath)
        mediaPlayer?.setSurface(displaySurface)
        mediaPlayer?.setOnPreparedListener {
            updateTextureViewSizeCenter()
            if (!mediaPlayer!!.isPlaying) {
                mediaPlayer?.start()
            }
        }
        // Seeks to zero and restarts after every completion, which makes the video loop.
        mediaPlayer?.setOnCompletionListener {
            mediaPlayer?.seekTo(0)
            mediaPlayer?.start()
        }
        mediaPlayer?.prepare()
    }

    /**
     * Playback position saved in onPause and resumed from in onResume.
     */
    private var msec = 0
    private fun updateTextureViewSizeCenter() {
        minSize = Math.min(texture_view.width, texture_view.height).toFloat()

        var params: FrameLayout.LayoutParams =
            texture_view.getLayoutParams() as FrameLayout.LayoutParams
        params.width = minSize.toInt()
        params.height = minSize.toInt()
        texture_view.setLayoutParams(params)

        var videoWidth = mediaPlayer!!.videoWidth.toFloat()
        var videoHeight = mediaPlayer!!.videoHeight.toFloat()


        var sx = minSize / videoWidth
        var sy = minSize / videoHeight

        // The texture is first stretched back to the video's aspect ratio and centred, then scaled
        // and flipped. Example: a 1080x1920 view gives minSize 1080. A 1920x1080 video is
        // stretched to 1920 wide and shifted by (1080 - 1920) / 2 = -420. Since sx = 0.5625 < sy =
        // 1, it is then scaled by -0.5625 and 0.5625 about (540, 540), giving a mirrored
        // 1080x607.5 picture centred in the square. The matrix starts afresh each time a new
        // surface's player is prepared, and is flipped only while mirror is on.
        matrix.reset()
        matrix.preTranslate((minSize - videoWidth) / 2, (minSize - videoHeight) / 2)

        // 根据布局尺寸和视频尺寸算的一个预览尺寸（注意：生成的视频尺寸并不是这个值）
        matrix.preScale(videoWidth / minSize, videoHeight / minSize)
        // 取较小的缩放比例等比适配，并水平镜像
        if (sx >= sy) {
            matrix.postScale(if (mirror) -sy else sy, sy, minSize / 2, minSize / 2)
        } else {
            matrix.postScale(if (mirror) -sx else sx, sx, minSize / 2, minSize / 2)
        }

        texture_view.setTransform(matrix)
        texture_view.postInvalidate()

    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        System.out.println("onSurfaceTextureDestroyed")
        displaySurface?.release()
        displaySurface = null
        mediaPlayer?.let {
            if (it.isPlaying) {
                it.stop()
            }
            it.release()
        }
        mediaPlayer = null
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        System.out.println("onSurfaceTextureSizeChanged")

    }

    private val matrix = Matrix()
    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
        System.out.println("onSurfaceTextureUpdated")
    }

    private var mirror = true
    override fun doSave() {
        // When mirror is false the preview shows the unflipped original, so nothing is exported.
        if (!mirror) {
            Toast.makeText(this, "未修改，无需保存！", Toast.LENGTH_SHORT).show()
            return
        }
        showProgressDialog()
        val outputDirPath = App.getContext().videoPath
        val filename = FileUtils.getRandomFileName()
        // For a path ending in clip.mp4 the suffix is .mp4, so the output is named video_ plus a
        // random name plus .mp4 in the app's video folder.
        val suffix = videoPath.substring(videoPath.lastIndexOf("."))
        val outputPath = outputDirPath + "/video_" + filename + suffix

        val epVideo = EpVideo(videoPath)
        epVideo.rotation(0, true)

        EpEditor.exec(epVideo, EpEditor.OutputOption(outputPath), onEditorListenerShowVideo(outputPath))
    }

    override fun onResume() {
        super.onResume()
        mediaPlayer?.let {
            if (!it.isPlaying) {
                it.seekTo(msec)
                it.start()
            }
        }
    }

    override fun onPause() {
        mediaPlayer?.let {
            if (it.isPlaying) {
                // The position is stored only while playing, so pausing a stopped player keeps the
                // earlier msec.
                msec = it.currentPosition
                it.pause()
            }
        }
        super.onPause()
    }


    companion object {
        @JvmStatic
        fun show(context: Context, path: String, title: String) {
            // Passes the path and title as extras under the keys videoPath and title.
            context.startActivity<MirrorActivity>("videoPath" to path, "title" to title)
        }
    }
}
