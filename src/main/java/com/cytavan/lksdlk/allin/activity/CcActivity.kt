/*
 * Lets the user cut a time range and a rectangular region out of a video, then saves the result as
 * a new file. initView plays the video and wires a range seek bar, whose handles set start and end
 * in whole seconds. initCrop makes a square container and sizes crop_view to the video's displayed
 * aspect ratio. On save, calc maps the crop window from view pixels to video pixels in x, y, w and
 * h, and EpEditor writes the clip. onPause and onResume keep the playback position in msec.
 */
package com.cytavan.lksdlk.allin.activity

import VideoHandle.EpEditor
import VideoHandle.EpVideo
import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.edmodo.cropper.CropImageView
import com.edmodo.cropper.adapter.CropAdapter
import com.edmodo.cropper.cropwindow.edge.Edge
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.melrivel.pickmedialib.utils.MediaUtils
import com.cytavan.lksdlk.allin.App
import com.cytavan.lksdlk.allin.R
import com.cytavan.lksdlk.allin.util.FileUtils
import com.cytavan.lksdlk.allin.util.ThisUtils
import kotlinx.android.synthetic.main.activity_fun_cc.*
import org.jetbrains.anko.startActivity

class CcActivity : BaseFunActivity() {

    /**
     * Lets the seek bar setup run only once, so a later prepare callback does not reset the range
     * the user chose.
     */
    private var isPrepared = false

    /**
     * Trim bounds in whole seconds, truncated from the seek bar's millisecond values. For example,
     * 12500 gives 12.
     */
    private var start = 0
    private var end = 0
    private var videoRotation = 0
    private var videoWidth = 0
    private var videoHeight = 0
    /**
     * Crop rectangle in video pixel space, filled by calc just before saving.
     */
    private var x = 0f
    private var y = 0f
    private var w = 0f
    private var h = 0f
    /**
     * Playback position in milliseconds, stored in onPause and sought to in onResume. It is 0
     * before the first pause.
     */
    private var msec = 0
    /**
     * Side length of the square container in pixels: the screen width minus 20dp.
     */
    private var size = 0

    companion object {
        @JvmStatic
        fun show(context: Context, path: String) {
            context.startActivity<CcActivity>("videoPath" to path)
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_fun_cc
    }

    override fun init() {
        initTopBar(topBar)

        //初始化Player
        if (loadVideoPath())
            initView()

        //贴片广告
        showSecondPageAd_TwoBanner(bannerView,bannerView2)

    }

    private fun initView() {
        video_view.setOnPreparedListener { player ->
            if (isPrepared) {
                return@setOnPreparedListener
            }
            video_seek_bar.setSeekBarChangeListener { minValue, maxValue ->
                tv_time1.text = MediaUtils.formatTime(minValue.toLong())
                tv_time2.text = MediaUtils.formatTime(maxValue.toLong())
                // Integer division drops the milliseconds, so the clip passed to EpVideo.clip is
                // always a whole number of seconds.
                start = (minValue / 1000)
                end = (maxValue / 1000)
                tv_video_cutter_time.text = ThisUtils.formatTimeUnit("裁剪时长：", end, start)
            }
            video_seek_bar.setMaxValue(player.duration)
            video_seek_bar.setLeftProgress(0)
            video_seek_bar.setRightProgress(player.duration)
            // A minimum gap of 0 lets both handles meet, which would give a clip length of zero.
            video_seek_bar.setProgressMinDiff(0)
            isPrepared = true
        }
        playVideo(video_view, videoPath)

        // initCrop reads videoPath, so it runs only when loadVideoPath succeeded.
        initCrop()
    }

    private fun initCrop() {
        recycler_croper.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        recycler_croper.adapter = CropAdapter()
                .setCheckColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setListener { model ->
                    crop_view.setFixedAspectRatio(model.isFixAspectRatio)
                    if (model.isFixAspectRatio) {
                        crop_view.setAspectRatio(
                                model.aspectRatioX,
                                model.aspectRatioY
                        )
                    }
                }
        // The container becomes a size-by-size square, and crop_view is fitted inside it below.
        var params =
                fl_container.layoutParams as LinearLayout.LayoutParams
        size = QMUIDisplayHelper.getScreenWidth(this) - QMUIDisplayHelper.dp2px(this, 20)
        params.width = size
        params.height = size
        fl_container.layoutParams = params

        var retriever = MediaMetadataRetriever()
        retriever.setDataSource(videoPath)
        videoWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)!!.toInt()
        videoHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)!!.toInt()
        // A rotation of 90 or 270 means the frame is shown transposed, so the branch below uses
        // the displayed proportions.
        videoRotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)!!.toInt()
        retriever.release()

        var cropViewParams = crop_view.layoutParams as FrameLayout.LayoutParams

        if (videoRotation == 90 || videoRotation == 270) {
            // Sizes crop_view to the video's displayed aspect ratio, with one side equal to size.
            // For example, size 1020 and an unrotated 1920x1080 video give a width of 1020 and a
            // height of 1020/(1920/1080) = 573.
            if (videoWidth >= videoHeight) {
                if (videoWidth >= size) {
                    cropViewParams.height = size
                    cropViewParams.width = (size / (videoWidth.toFloat() / videoHeight)).toInt()
                } else {
                    cropViewParams.height = size
                    cropViewParams.width = (videoHeight * (size.toFloat() / videoWidth)).toInt()
                }
            } else {
                if (videoHeight >= size) {
                    cropViewParams.width = size
                    cropViewParams.height = (size / (videoHeight.toFloat() / videoWidth)).toInt()
                } else {
                    cropViewParams.width = size
                    cropViewParams.height = (videoWidth * (size.toFloat() / videoHeight)).toInt()
                }
            }
        } else {
            if (videoWidth >= videoHeight) {
                if (videoWidth >= size) {
                    cropViewParams.width = size
                    cropViewParams.height = (size / (videoWidth.toFloat() / videoHeight)).toInt()
                } else {
                    cropViewParams.width = size
                    cropViewParams.height = (videoHeight * (size.toFloat() / videoWidth)).toInt()
                }
            } else {

                if (videoHeight >= size) {
                    cropViewParams.height = size
                    cropViewParams.width = (size / (videoHeight.toFloat() / videoWidth)).toInt()
                } else {
                    cropViewParams.width = (videoWidth * (size.toFloat() / videoHeight)).toInt()
                    cropViewParams.height = size
                }
            }
        }

        crop_view.layoutParams = cropViewParams
        // A blank bitmap exactly as large as the view gives the crop window bounds that match the
        // video area shown under it.
        crop_view.setImageBitmap(
                Bitmap.createBitmap(
                        cropViewParams.width,
                        cropViewParams.height, Bitmap.Config.ARGB_8888
                )
        )
    }

    override fun doSave() {
        // Posting to the view runs the export on the UI thread, after any pending layout, so
        // crop_view's width and height are current when calc reads them.
        video_view.post {
            if (video_view.isPlaying) video_view.pause()
            showProgressDialog()
            calc()
            // The output keeps the source file's extension, for example ".mp4" from "/a/b.mp4",
            // and gets a random name in the app's video folder.
            val outputPath = App.getContext().getVideoPath() + "/video_" + FileUtils.getRandomFileName() + videoPath.substring(videoPath.lastIndexOf("."))
            var epVideo = EpVideo(videoPath)
            // EpVideo.clip takes a start and a duration, so the duration is end minus start.
            epVideo.clip(start, end - start)
            epVideo.crop(w, h, x, y)
            EpEditor.exec(epVideo, EpEditor.OutputOption(outputPath), onEditorListenerShowVideo(outputPath))
        }
    }

    override fun adCloseCallBack() {
        super.adCloseCallBack()
    }

    // 将裁剪框坐标换算为视频像素坐标
    private fun calc() {
        val videoWidth: Float
        val videoHeight: Float
        val cropW: Float
        val cropH: Float
        if (videoRotation == 90 || videoRotation == 270) {
            videoWidth = this.videoHeight.toFloat()
            videoHeight = this.videoWidth.toFloat()
            // crop_view.width and height are the display size set in initCrop, and the Edge
            // coordinates are measured in that same space.
            cropW = crop_view.width.toFloat()
            cropH = crop_view.height.toFloat()
        } else {
            videoWidth = this.videoWidth.toFloat()
            videoHeight = this.videoHeight.toFloat()
            cropW = crop_view.width.toFloat()
            cropH = crop_view.height.toFloat()
        }
        // Scales each crop edge by the ratio of video size to view size. For example, a left edge
        // at 102 in a 1020-pixel-wide view over 1920-pixel-wide video becomes 102*1920/1020 = 192.
        val left = (Edge.LEFT.coordinate * videoWidth / cropW)
        val right = (Edge.RIGHT.coordinate * videoWidth / cropW)
        val top = (Edge.TOP.coordinate * videoHeight / cropH)
        val bottom = (Edge.BOTTOM.coordinate * videoHeight / cropH)

        when (videoRotation) {
            // For rotated video, the axes are swapped back into the stored frame's orientation
            // before the crop is handed to the encoder.
            90 -> {
                x = top
                y = this.videoHeight - (right - left + left)
                w = bottom - top
                h = right - left
            }
            270 -> {
                x = this.videoWidth - (bottom - top + top)
                y = left
                w = bottom - top
                h = right - left
            }
            else -> {
                x = left
                y = top
                w = right - left
                h = bottom - top
            }
        }
    }


    /**
     * Resumes from the saved position, so playback continues where onPause stopped it.
     */
    override fun onResume() {
        super.onResume()
        if (!video_view.isPlaying) {
            video_view.seekTo(msec)
            video_view.start()
        }
    }

    override fun onPause() {
        if (video_view.isPlaying) {
            // The position is saved before pausing, because onResume seeks back to it.
            msec = video_view.currentPosition
            video_view.pause()
        }
        super.onPause()
    }
}
