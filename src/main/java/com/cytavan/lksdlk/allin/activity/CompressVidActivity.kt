/*
 * Previews a list of picked videos and compresses them one after another with FFmpeg, scaling the
 * resolution by the pixel slider and the bitrate by the quality slider. A main-thread handler
 * keeps the playback seek bar in step with the VideoView. Compression runs in sequence: the save
 * button starts at compressIndex, and each onSuccess or onFail callback from MyRxFFmpegSubscriber
 * marks the adapter row, moves the index on and starts the next video. When the success and fail
 * counts together equal the list size, a dialog closes the screen, and isCompress guards the back
 * button while this runs.
 */
package com.cytavan.lksdlk.allin.activity

import android.Manifest
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.widget.SeekBar
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.melrivel.pickmedialib.model.MediaModel
import com.melrivel.pickmedialib.utils.MediaUtils
import com.melrivel.pickmedialib.utils.permission.MyPermissionsUtils
import com.cytavan.lksdlk.allin.App
import com.cytavan.lksdlk.allin.R
import com.cytavan.lksdlk.allin.ad.AdActivity
import com.cytavan.lksdlk.allin.adapter.CompressVidAdapter
import com.cytavan.lksdlk.allin.entity.RxFFmpegMediaInfo
import com.cytavan.lksdlk.allin.util.FileUtils
import com.cytavan.lksdlk.allin.util.MyRxFFmpegSubscriber
import io.microshow.rxffmpeg.RxFFmpegCommandList
import io.microshow.rxffmpeg.RxFFmpegInvoke
import kotlinx.android.synthetic.main.activity_compress_vid.*
import org.jetbrains.anko.startActivity

class CompressVidActivity : AdActivity(), MyRxFFmpegSubscriber.Listener {
    companion object {
        private const val paramsVids = "VIDS"
        /**
         * A null context starts nothing; the list travels in the intent under paramsVids.
         */
        fun show(context: Context?, videos: ArrayList<MediaModel>) {
            if (context != null) {
                context.startActivity<CompressVidActivity>(paramsVids to videos)
            }
        }
    }

    private var myRxFFmpegSubscriber: MyRxFFmpegSubscriber? = null

    lateinit var videos: ArrayList<MediaModel>
    private lateinit var adapter: CompressVidAdapter
    /**
     * Position of the video being compressed; only onSuccess and onFail advance it.
     */
    internal var compressIndex = 0
    private var successSize = 0
    private var failSize = 0
    /**
     * Fractions set from the sliders as (progress + 10) / 100; the default of 0.5 stands for 50%.
     */
    private var pixel = 0.5f
    private var quality = 0.5f
    internal var isCompress = false
    /**
     * True while the user drags the playback seek bar, so the handler does not move the thumb
     * under their finger.
     */
    private var isDragSb = false

    // Updates the playback seek bar every 50 ms while the video is playing
    private val handler = object : Handler(Looper.getMainLooper()) {
        private val runnable: Runnable

        fun start() {
            sendEmptyMessage(0)
        }

        // While playback runs, this reposts itself through runnable, so the loop ends on its own
        // once the video pauses or completes, and the play icon is then restored.
        override fun handleMessage(msg: Message) {
            if (video_view.isPlaying) {
                if (!isDragSb) {
                    sb_video.progress = video_view.currentPosition
                }
                postDelayed(runnable, 50)
            } else {
                ib_play.setImageResource(R.mipmap.ic_video_play)
            }
        }

        init {
            runnable = Runnable {
                start()
            }
        }
    }
    override fun getContentViewId(): Int {
        return R.layout.activity_compress_vid
    }

    override fun init() {
        topBar.setTitle("视频压缩")
        topBar.addLeftBackImageButton().setOnClickListener {
            doOnBackPressed()
        }
        // A missing or empty list ends the screen here, because showVideo(0) below would otherwise
        // index past the end.
        val list: ArrayList<MediaModel>? = intent.getParcelableArrayListExtra(paramsVids)
        if (null == list || list.isEmpty()) {
            Toast.makeText(this, "视频错误！", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        videos = list
        adapter = CompressVidAdapter(videos).apply {
            setOnItemClickListener { adapter, view, position ->
                showVideo(position)
            }
        }
        recycler_compress_vid.apply {
            layoutManager = LinearLayoutManager(this@CompressVidActivity, LinearLayoutManager.HORIZONTAL, false)
            adapter = this@CompressVidActivity.adapter
        }
        (recycler_compress_vid.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        initListener()
        showVideo(0)

        //两个Banner广告
        showSecondPageAd_TwoBanner(bannerView, bannerView2)
    }

    private fun showVideo(position: Int) {
        if (video_view.isPlaying) {
            video_view.pause()
        }
        val model = videos[position]
        video_view.setVideoPath(model.path)
        // Seeking to 100 ms shows a real frame instead of a blank view before playback starts.
        video_view.seekTo(100)
        sb_video.progress = 0
        // The seek bar max is the video's duration, so its progress can be passed straight to
        // seekTo.
        sb_video.max = model.duration.toInt()
        tv_video_time_end.text = model.durationTransform
        tv_compress_vid_info.text = "${model.width}x${model.height}  ${model.sizeTransform}"
    }

    /**
     * Restores the position saved by onPause; a progress of 0 falls back to the 100 ms preview
     * frame.
     */
    override fun onResume() {
        if (sb_video.progress == 0) {
            video_view.seekTo(100)
        } else {
            video_view.seekTo(sb_video.progress)
        }
        super.onResume()
    }

    override fun onPause() {
        if (video_view.isPlaying) {
            sb_video.progress = video_view.currentPosition
            video_view.pause()
            ib_play.setImageResource(R.mipmap.ic_video_play)
        }
        super.onPause()
    }

    private fun initListener() {
        video_view.setOnCompletionListener {
            ib_play.setImageResource(R.mipmap.ic_video_play)
            video_view.seekTo(100)
            sb_video.progress = 0
        }
        ib_play.setOnClickListener {
            if (video_view.isPlaying) {
                video_view.pause()
                ib_play.setImageResource(R.mipmap.ic_video_play)
            } else {
                video_view.start()
                ib_play.setImageResource(R.mipmap.ic_video_pause)
                // Must come after start(), because handleMessage stops the loop at once if the
                // view is not playing.
                handler.start()
            }
        }
        sb_video.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                tv_video_time_start.text = MediaUtils.formatTime(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                isDragSb = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                isDragSb = false
                // The seek is applied only on release, not on every progress change during the
                // drag.
                video_view.seekTo(sb_video.progress)
            }
        })
        sb_pixel.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // For example, progress 40 gives pixel 0.4 and the label "50%"; progress 0 gives
                // 0.1 and "10%".
                pixel = (progress + 10) / 100f
                tv_pixel.text = "${progress + 10}%"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
        sb_quality.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                quality = (progress + 10) / 100f
                tv_quality.text = "${progress + 10}%"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
        // After permission is granted, the sliders and the button are locked so the settings
        // cannot change in the middle of a run, and compression starts at compressIndex, which is
        // 0 on the first press.
        qib_save.setOnClickListener {
            MyPermissionsUtils.requestPermissionsTurn(
                this,
                "",
                object : MyPermissionsUtils.HavePermissionListener {
                    override fun havePermission() {
                        sb_pixel.isEnabled = false
                        sb_pixel.alpha = 0.5f
                        sb_quality.isEnabled = false
                        sb_quality.alpha = 0.5f
                        qib_save.isEnabled = false
                        Toast.makeText(mContext, "开始压缩", Toast.LENGTH_SHORT).show()
                        isCompress = true
                        compress(videos[compressIndex].path)
                    }
                },
                Manifest.permission.MANAGE_EXTERNAL_STORAGE
            )
        }
    }

    internal fun compress(path: String) {
        val rxFFmpegMediaInfo = RxFFmpegMediaInfo(path)
        rxFFmpegMediaInfo.print()
        val outputPath = "${App.getContext().videoPath}/${FileUtils.getRandomFileName()}.mp4"
        val commandList = RxFFmpegCommandList()
        commandList.append("-i")
        commandList.append(path)
        commandList.append("-vf")
        // Both dimensions are rounded down to even numbers. For example, 1920x1080 at 0.33 gives
        // trunc(316.8)*2 = 632 by trunc(178.2)*2 = 356.
        commandList.append("scale=trunc(iw*$pixel/2)*2:trunc(ih*$pixel/2)*2")
        commandList.append("-b:v")
        // The rate is the source bit rate times quality, followed by " k". For example, 4000 at
        // 0.5 gives "2000.0 k".
        commandList.append("${rxFFmpegMediaInfo.bitRate * quality} k")
        commandList.append(outputPath)
        try {
            myRxFFmpegSubscriber =
                MyRxFFmpegSubscriber(this).setListener(this).setOutputPath(outputPath)
            RxFFmpegInvoke.getInstance().runCommandRxJava(commandList.build()).safeSubscribe(myRxFFmpegSubscriber)
        } catch (e: Exception) {
            e.printStackTrace()
            onFail(e.message, outputPath)
        }
    }

    override fun onSuccess(outputPath: String) {
        MediaUtils.refreshSystemMedia(this, outputPath)
        adapter.setCompressPosition(compressIndex, 100)
        // The pre-increment counts this success before the comparison. With 3 videos, the first
        // success gives 1 + 0 ≠ 3, so index 1 is started next.
        if (++successSize + failSize == videos.size) {
            compressOver()
        } else {
            compressIndex++
            if (compressIndex < videos.size) {
                compress(videos[compressIndex].path)
            }
        }
    }

    override fun onProgress(progress: Int) {
        super.onProgress(progress)
        // Only positive progress values reach the adapter row.
        if (progress > 0) {
            adapter.setCompressPosition(compressIndex, progress)
        }
    }

    override fun onFail(errorMsg: String?, outputPath: String) {
        // Removes the partial output and marks the row with -100, which sets failures apart from
        // the 100 used for success.
        MediaUtils.deleteVideo(this, outputPath)
        adapter.setCompressPosition(compressIndex, -100)
        // Failures count toward completion in the same way as successes, so one bad video does not
        // stall the queue.
        if (++failSize + successSize == videos.size) {
            compressOver()
        } else {
            compressIndex++
            if (compressIndex < videos.size) {
                compress(videos[compressIndex].path)
            }
        }
    }

    private fun compressOver() {
        isCompress = false
        // The dialog cannot be cancelled, so the only way out is the button that closes the
        // screen.
        QMUIDialog.MessageDialogBuilder(this)
            .setMessage("压缩结束")
            .addAction("确定") { dialog, index ->
                dialog.dismiss()
                finish()
            }
            .setCancelable(false)
            .setCanceledOnTouchOutside(false)
            .show()
    }

    override fun doOnBackPressed() {
        // During a run, leaving needs confirmation; otherwise the base back handling applies.
        if (isCompress) {
            QMUIDialog.MessageDialogBuilder(this).setMessage("正在压缩视频，确定要退出吗？")
                .addAction("取消") { dialog, index ->
                    dialog.dismiss()
                }
                .addAction("确定") { dialog, index ->
                    dialog.dismiss()
                    finish()
                }
                .show()

        } else {
            super.doOnBackPressed()
        }
    }


    override fun onDestroy() {
        // Disposing the subscriber stops its callbacks from driving the queue after the activity
        // is gone.
        myRxFFmpegSubscriber?.dispose()
        super.onDestroy()
    }

}
