/*
 * Previews a chosen video with a live filter and, when saved, renders a filtered copy to a new MP4
 * file. The shared comproserParams object is filled step by step: the source path in init, the
 * filter when a list item is tapped, the input resolution once the player is prepared, and the
 * output path in doSave. The MediaPlayer draws into the texture that video_view supplies, and msec
 * carries the playback position across pause and resume. When the activity is destroyed, a running
 * composer is cancelled and the player is released.
 */
package com.cytavan.lksdlk.allin.activity

import android.content.Context
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.view.Surface
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator

import com.marvhong.videoeffect.ComproserParams
import com.marvhong.videoeffect.Resolution
import com.marvhong.videoeffect.composer.Mp4Composer
import com.marvhong.videoeffect.helper.MagicFilterFactory
import com.melrivel.pickmedialib.utils.MediaUtils
import com.cytavan.lksdlk.allin.App
import com.cytavan.lksdlk.allin.R
import com.cytavan.lksdlk.allin.adapter.FilterAdapter
import com.cytavan.lksdlk.allin.entity.FilterModel
import com.cytavan.lksdlk.allin.util.FileUtils

import kotlinx.android.synthetic.main.activity_fun_filter.*

import org.jetbrains.anko.startActivity

class FilterActivity : BaseFunActivity() {

    /**
     * Holds the settings later handed to Mp4Composer; the same filter object is also given to the
     * preview, so the preview and the saved output use one filter.
     */
    private val comproserParams = ComproserParams()
    private val mediaPlayer = MediaPlayer()

    private lateinit var adapter: FilterAdapter
    private var mp4Composer: Mp4Composer? = null
    /**
     * Playback position in milliseconds, saved in onPause and sought to in onResume; it starts at
     * 0, so the first resume plays from the beginning.
     */
    private var msec = 0

    override fun getContentViewId(): Int {
        return R.layout.activity_fun_filter
    }

    override fun init() {
        initTopBar(topBar)
        topBar.setTitle("视频滤镜")

        // The filter list and the player are set up only when a video path was loaded; the banner
        // ads are shown either way.
        if (loadVideoPath()) {
            comproserParams.srcPath = videoPath

            initFilter()
            // The player can only be given a surface once video_view hands over its
            // SurfaceTexture, so initVideo runs from this callback.
            video_view.init { texture ->
                initVideo(texture)
            }
        }

        showSecondPageAd_TwoBanner(bannerView, bannerView2)
    }

    private fun initFilter() {
        adapter = FilterAdapter(FilterModel.getVideoModel())
        adapter.setOnItemClickListener { _, _, position ->
            if (adapter.updateCheckPosition(position)) {
                comproserParams.filter = MagicFilterFactory.getFilter(adapter.getItem(position).type)
                video_view.setFilter(comproserParams.filter)
            }
        }
        recycler_filter.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        recycler_filter.adapter = adapter
        (recycler_filter.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
    }

    private fun initVideo(surfaceTexture: SurfaceTexture) {
        try {
            mediaPlayer.setDataSource(comproserParams.srcPath)
            val surface = Surface(surfaceTexture)
            mediaPlayer.setSurface(surface)
            surface.release()
            mediaPlayer.isLooping = true
            // Guards the prepared callback so its start and resize work runs at most once.
            var isPrepared = false

            mediaPlayer.setOnPreparedListener { mediaPlayer ->
                if (!isPrepared) {
                    isPrepared = true
                    mediaPlayer.start()
                    // The real frame size is recorded for the composer, so it is set only after
                    // preparation finishes.
                    comproserParams.inputResolution = Resolution(mediaPlayer.videoWidth, mediaPlayer.videoHeight)

                    val layoutParams = video_view.layoutParams
                    // Fits the view to the video's aspect ratio within its current bounds. A
                    // 1920x1080 video (ratio about 1.78) in a 1080x1920 view (ratio 0.5625) takes
                    // the first branch: width 1080, height 1080 / 1.78 = 607. A relatively taller
                    // video keeps the view height and narrows the width instead.
                    val videoRatio = mediaPlayer.videoWidth.toFloat() / mediaPlayer.videoHeight
                    if (videoRatio > video_view.width.toFloat() / video_view.height) {
                        layoutParams.width = video_view.width
                        layoutParams.height = (video_view.width.toFloat() / videoRatio).toInt()
                    } else {
                        layoutParams.width = (video_view.height.toFloat() * videoRatio).toInt()
                        layoutParams.height = video_view.height
                    }
                    video_view.layoutParams = layoutParams
                }
            }

            mediaPlayer.isLooping = true
            mediaPlayer.prepareAsync()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()

        // Restarts from the saved position whenever the player is not already playing.
        if (!mediaPlayer.isPlaying) {
            mediaPlayer.seekTo(msec)
            mediaPlayer.start()
        }
    }

    override fun onPause() {
        super.onPause()
        // Only a playing player's position is stored, so an earlier saved position is kept if the
        // player was already paused.
        if (mediaPlayer.isPlaying) {
            msec = mediaPlayer.currentPosition
            mediaPlayer.pause()
        }
    }

    override fun doSave() {
        // Position 0 is treated as the no-filter entry, so there is nothing to render and the user
        // gets a tip instead.
        if (adapter.getBaseCheckPosition() == 0) {
            showNormalTip(topBar, "未选择滤镜，无需保存")
            return
        }

        // The preview is paused so it does not keep playing while the file is encoded.
        if (mediaPlayer.isPlaying) {
            mediaPlayer.pause()
        }
        showLoading("正在处理...")
        // Each save writes a new file with a random name under the app's video directory, so
        // earlier outputs are not overwritten.
        comproserParams.destPath = App.getContext().getVideoPath() + "/video_" + FileUtils.getRandomFileName() + ".mp4"
        mp4Composer = Mp4Composer(comproserParams).listener(object : Mp4Composer.Listener {
            override fun onProgress(progress: Double) {
                println("doFilter---onProgress: $progress")
            }

            override fun onCompleted() {
                println("doFilter---onCompleted")
                // UI work is wrapped in runOnUiThread so it runs on the main thread, whichever
                // thread reports completion.
                runOnUiThread {
                    hideLoading()

                    //刷新系统相册
                    MediaUtils.refreshSystemMedia(mContext, comproserParams.destPath)

                    //提示, 保存到系统相册播放
                    Toast.makeText(this@FilterActivity, "保存成功！可在系统相册查看~", Toast.LENGTH_SHORT).show()
                    // A successful save closes the screen; onDestroy then releases the player.
                    finish()
                }
            }

            override fun onFailed(exception: Exception) {
                println("doFilter---onFailed()")
                runOnUiThread {
                    hideLoading()
                    // The partly written output file is deleted, so a failed save leaves no broken
                    // video behind.
                    FileUtils.delFile(comproserParams.destPath)
                    showErrorTip(topBar, "保存失败！视频可能被处理过")
                }
            }

        }).start()
    }

    override fun onDestroy() {
        // The encode is cancelled before the player is released, so a job still running when the
        // screen closes is stopped.
        mp4Composer?.cancel()
        mediaPlayer.release()
        super.onDestroy()
    }

    companion object {
        @JvmStatic
        fun show(context: Context?, path: String) {
            // The path travels under the "videoPath" extra; a null context starts nothing.
            context?.startActivity<FilterActivity>("videoPath" to path)
        }
    }

}
