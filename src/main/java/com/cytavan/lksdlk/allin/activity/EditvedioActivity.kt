/*
 * Lets the user trim, crop, doodle on and add image or text stickers to one video, previewed in a
 * looping MediaPlayer drawn onto video_view's SurfaceTexture. init reads the MediaModel from the
 * intent and builds the tab panels and seek bar. The top-bar button then shows a video ad, and the
 * ad's close callback either opens TpActivity with the current path or runs the export. Export is a
 * chain, save → mergeOrCrop → mergeImage (only with doodles or stickers) → doCrop; each EpEditor
 * pass writes a new mp4 and deletes the previous intermediate file. The fields vediopath,
 * isCastMode and bt are shared across these steps and decide whether the next button press screens
 * or exports.
 */
package com.cytavan.lksdlk.allin.activity

import VideoHandle.EpDraw
import VideoHandle.EpEditor
import VideoHandle.EpVideo
import VideoHandle.OnEditorListener

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.AlertDialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.graphics.drawable.BitmapDrawable
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager

import com.edmodo.cropper.cropwindow.edge.Edge
import com.marvhong.videoeffect.composer.Mp4Composer
import com.qmuiteam.qmui.arch.SwipeBackLayout
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.melrivel.pickmedialib.ImageUtils
import com.melrivel.pickmedialib.model.MediaModel
import com.melrivel.pickmedialib.utils.MediaUtils
import com.cytavan.lksdlk.allin.App
import com.cytavan.lksdlk.allin.R
import com.cytavan.lksdlk.allin.ad.AdActivity
import com.cytavan.lksdlk.allin.adapter.StickerAdapter
import com.cytavan.lksdlk.allin.util.FileUtils
import com.cytavan.lksdlk.allin.util.ThisUtils
import com.cytavan.lksdlk.allin.util.Utils
import com.cytavan.lksdlk.allin.view.TouchView

import java.io.File
import java.io.FileOutputStream

import kotlinx.android.synthetic.main.activity_editvedio.*

import org.jetbrains.anko.internals.AnkoInternals

class EditvedioActivity : AdActivity() {


    /**
     * Runs after the ad closes. isCastMode starts true, so in type 0 mode no tab listener has fired
     * and TpActivity opens with vediopath. Any tab change sets isCastMode to false, so the next
     * press exports instead. doCrop sets it back to true after an export that stays on this page.
     */
    override fun adCloseCallBack() {
        super.adCloseCallBack()

        if (isCastMode) {
            AnkoInternals.internalStartActivity(this, TpActivity::class.java, arrayOf("path" to vediopath, "curitemtype" to 2))
        } else {
            save()
        }
    }

    companion object {
        private const val paramFlag = "FLAG"
        private const val paramMediaModel = "MediaModel"
        /**
         * Starts the activity only for a non-null context. flag picks the tab opened first (see
         * initEdit), and type 0 selects screen-only mode with the tab bar hidden.
         */
        fun show(context: Context?, flag: Int, model: MediaModel?, type: Int) {
            if (context != null) {
                AnkoInternals.internalStartActivity(context, EditvedioActivity::class.java,
                    arrayOf(paramFlag to flag, paramMediaModel to model, "type" to type))
            }
        }
    }

    /**
     * Rotation in degrees from the file's metadata; calc swaps width and height for 90 and 270.
     */
    private var videoRotation: Int = 0
    protected lateinit var mMediaModel: MediaModel
    private var flag: Int = 0
    private var windowHeight: Int = 0
    private var windowWidth: Int = 0
    private var currentCheckBox: CheckBox? = null
    /**
     * Created with the activity, prepared synchronously in initMediaPlayer and released in
     * onDestroy.
     */
    private val mMediaPlayer = MediaPlayer()
    private var mMp4Composer: Mp4Composer? = null
    private var progressDialog: AlertDialog? = null

    /**
     * Holds 100 until initView replaces it with the dp_100 dimension in pixels; it is the side of
     * an image sticker and the bottom margin of the drag limits.
     */
    private var dp100: Int = 100

    override fun getContentViewId(): Int {
        return R.layout.activity_editvedio
    }

    override fun isStatusTextBlack(): Boolean {
        return false
    }

    override fun init() {
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        // bt is lateinit, so both branches must assign it before the click listener below is set.
        if (intent.getIntExtra("type",0) == 0) {
            ll_tab.visibility = View.GONE
            bt = topBar.addRightTextButton("投屏", R.id.top_bar_right_image)
        } else {
            ll_tab.visibility = View.VISIBLE
            bt = topBar.addRightTextButton("处理并保存", R.id.top_bar_right_image)
            // Posted past initView, which sets the tab listeners: performClick then checks
            // cb_edit_tab2, crop_view becomes visible and isCastMode becomes false, so the button
            // exports rather than screens.
            cb_edit_tab2.post { cb_edit_tab2.performClick() }
        }

        bt.setOnClickListener {
            showVideoAd()
        }
        topBar.updateBottomSeparatorColor(0)
        // Turns off swipe-back only when the content root's first child is a SwipeBackLayout;
        // other layouts are left alone.
        if ((findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0) is SwipeBackLayout) {
            ((findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0) as SwipeBackLayout)
                .setEnableSwipeBack(false)
        }
        // initMediaModel finishes the activity and returns false on a missing model, so initView
        // is skipped; the banners are still requested.
        if (initMediaModel()) {
            flag = intent.getIntExtra(paramFlag, flag)
            // Duration is in milliseconds, so 60000 is one minute; longer videos only get a
            // warning dialog and editing continues.
            if (mMediaModel.duration > 60000) {
                QMUIDialog.MessageDialogBuilder(this).setMessage("视频时长大于一分钟处理时间会有点久哦，建议裁剪时长或者选择小于1分钟的视频！").addAction("知道了") { dialog, _ ->
                    dialog.dismiss()
                }.show()
            }
            initView()
        }
        showSecondPageAd_TwoBanner(bannerView, bannerView2)
    }

    private fun initMediaModel(): Boolean {
        val model = intent.getParcelableExtra<MediaModel>(paramMediaModel)
        if (model == null) {
            Toast.makeText(this, "视频有误！", Toast.LENGTH_SHORT).show()
            finish()
            return false
        }
        // vediopath is set here so screening works before any export has replaced it.
        vediopath = model.path
        mMediaModel = model
        return true
    }

    private fun initView() {
        dp100 = resources.getDimension(R.dimen.dp_100).toInt()
        windowHeight = QMUIDisplayHelper.getScreenHeight(this)
        windowWidth = QMUIDisplayHelper.getScreenWidth(this)
        val retr = MediaMetadataRetriever()
        retr.setDataSource(mMediaModel.path)
        // Reads the rotation metadata as text and parses it; the !! throws if the file has no
        // rotation entry.
        videoRotation = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)!!.toInt()
        retr.release()
        // The player is set up only once video_view hands over its SurfaceTexture.
        video_view.init { surfaceTexture ->

            initMediaPlayer(surfaceTexture)
        }
        // Formatted by ThisUtils.formatTime, like the start, end and play labels.
        tv_total_time.text = " / " + ThisUtils.formatTime(mMediaModel.duration.toInt())
        video_crop_seek_bar.setVideoUri(Uri.parse(mMediaModel.path))
        // The maximum interval is the whole duration, so the user can keep the entire video.
        video_crop_seek_bar.setCropMaxInterval(mMediaModel.duration)
        video_crop_seek_bar.setOnSectionChange { _, _ ->
            val leftSlideSecond = video_crop_seek_bar.leftSlideSecond
            val rightSlideSecond = video_crop_seek_bar.rightSlideSecond
            // Labels update only while the left handle is before the end and the right handle is
            // in (0, duration]; e.g. duration 30000, left 5000, right 20000 gives labels for 5000
            // and 20000.
            if (leftSlideSecond < mMediaModel.duration && rightSlideSecond > 0 && rightSlideSecond <= mMediaModel.duration) {
                tv_start_time.text = ThisUtils.formatTime(leftSlideSecond)
                tv_end_time.text = ThisUtils.formatTime(rightSlideSecond)
            }
        }
        // Items are Int drawable ids that addSticker uses as the sticker background.
        val adapter = StickerAdapter(ThisUtils.getStickerOrigData())
        adapter.setOnItemClickListener { _, _, position ->
            addSticker(adapter.getItem(position))
            cb_edit_tab1.isChecked = false
        }
        recycler_edit_sticker.layoutManager = GridLayoutManager(this, 4)
        recycler_edit_sticker.adapter = adapter
        initTabListener()
        initEdit()
    }

    /**
     * prepare() is synchronous, so the OnPreparedListener sizes the container before start(); any
     * exception is only printed and the preview stays empty.
     */
    private fun initMediaPlayer(surfaceTexture: SurfaceTexture) {
        try {
            mMediaPlayer.setDataSource(mMediaModel.path)
            val surface = Surface(surfaceTexture)
            mMediaPlayer.setSurface(surface)
            surface.release()
            mMediaPlayer.isLooping = true
            mMediaPlayer.setOnPreparedListener { mp ->
                // Fit the video container into fl_video while keeping the video's aspect ratio
                val layoutParams = fl_video_container.layoutParams
                val videoRatio = mp.videoWidth.toFloat() / mp.videoHeight
                val layoutRatio = fl_video.width.toFloat() / fl_video.height.toFloat()

                // Wider video than box fills the width: a 1920x1080 video (ratio 1.78) in a
                // 1080x1200 fl_video (ratio 0.9) gets 1080x607; a taller video fills the height
                // instead.
                if (videoRatio > layoutRatio) {
                    layoutParams.width = fl_video.width
                    layoutParams.height = (fl_video.width / videoRatio).toInt()
                } else {
                    layoutParams.width = (videoRatio * fl_video.height).toInt()
                    layoutParams.height = fl_video.height
                }
                fl_video_container.layoutParams = layoutParams
                // crop_view gets a blank bitmap of exactly the displayed size, so its crop window
                // covers the visible video and calc can scale from crop_view's size.
                crop_view.setImageBitmap(Bitmap.createBitmap(layoutParams.width, layoutParams.height, Bitmap.Config.ARGB_8888))
            }
            mMediaPlayer.prepare()
            mMediaPlayer.start()
            // Starts the 50 ms play-time polling in mHandler.
            mHandler.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The three checkboxes act as exclusive tabs. Checking one unchecks currentCheckBox, whose
     * listener clears the field, and only then stores itself; that is why the assignment comes
     * after the uncheck. Every change sets isCastMode to false.
     */
    private fun initTabListener() {
        cb_edit_tab2.setOnCheckedChangeListener { _, isChecked ->
            isCastMode = false
            if (isChecked) {
                currentCheckBox?.isChecked = false
                currentCheckBox = cb_edit_tab2
                crop_view.visibility = View.VISIBLE
            } else {
                currentCheckBox = null
                crop_view.visibility = View.GONE
            }
        }

        cb_edit_tab1.setOnCheckedChangeListener { _, isChecked ->
            isCastMode = false
            if (isChecked) {
                currentCheckBox?.isChecked = false
                currentCheckBox = cb_edit_tab1
                // Parks the text panel just below the screen, then slides it up to y = 0.
                rl_text.y = windowHeight.toFloat()
                rl_text.visibility = View.VISIBLE
                startAnim(rl_text.y, 0F, null)
            } else {
                currentCheckBox = null
                Utils.hideKeyBoard(this)
                // Slides the panel down and sets it GONE only when the animation ends, so it stays
                // visible while moving.
                startAnim(0F, windowHeight.toFloat(), object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        rl_text.visibility = View.GONE
                    }
                })
            }
        }
        cb_edit_tab3.setOnCheckedChangeListener { _, isChecked ->
            isCastMode = false
            if (isChecked) {
                currentCheckBox?.isChecked = false
                currentCheckBox = cb_edit_tab3

                ll_sticker.startAnimation(AnimationUtils.loadAnimation(this, R.anim.down_in))
                ll_sticker.visibility = View.VISIBLE
            } else {
                currentCheckBox = null
                hideTabLayout(ll_sticker)
            }
        }
        ib_text_close.setOnClickListener {
            cb_edit_tab1.isChecked = false
        }
        // tv_tag_text mirrors et_edit_text through the watcher below, so a text sticker is added
        // only when something was typed.
        ib_text_sure.setOnClickListener {
            cb_edit_tab1.isChecked = false
            if (tv_tag_text.length() > 0) {
                addStickerText()
            }
        }
        et_edit_text.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                tv_tag_text.text = et_edit_text.text
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        ib_sticker_close.setOnClickListener {
            cb_edit_tab3.isChecked = false
        }
        ib_sticker_sure.setOnClickListener {
            cb_edit_tab3.isChecked = false
        }
    }

    /**
     * Does nothing on an already hidden view; otherwise it plays down_out and sets GONE after 150
     * ms, clearing the animation so the view does not snap back.
     */
    private fun hideTabLayout(layout: View) {
        if (layout.visibility != View.VISIBLE) {
            return
        }
        layout.clearAnimation()
        layout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.down_out))
        layout.postDelayed({
            layout.clearAnimation()
            layout.visibility = View.GONE
        }, 150L)
    }

    /**
     * Moves rl_text.y from start to end over 200 ms; the listener is optional and used only for
     * the closing slide.
     */
    private fun startAnim(start: Float, end: Float, listenerAdapter: AnimatorListenerAdapter?) {
        val animator = ValueAnimator.ofFloat(start, end).setDuration(200)
        animator.addUpdateListener { valueAnimator ->
            rl_text.y = valueAnimator.animatedValue as Float
        }
        listenerAdapter?.let {
            animator.addListener(it)
        }
        animator.start()
    }

    /**
     * Adds a dp100-square TouchView centred in rl_sticker. Dragging it past its limits turns
     * tv_delete red, and releasing it while outside removes the sticker, so dragging out is how a
     * sticker is deleted.
     */
    private fun addSticker(icon: Int) {

        val touchView = TouchView(this)
        touchView.setBackgroundResource(icon)
        val layoutParams = RelativeLayout.LayoutParams(dp100, dp100)
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        touchView.layoutParams = layoutParams
        touchView.setLimitsX(0, QMUIDisplayHelper.getScreenWidth(this))
        // The y limit stops dp100/2 short of the screen bottom; e.g. dp100 300 and windowHeight
        // 2000 give 1850.
        touchView.setLimitsY(0, windowHeight - dp100 / 2)
        touchView.setOnLimitsListener(object : TouchView.OnLimitsListener {
            override fun OnOutLimits(x: Float, y: Float) {
                tv_delete.setTextColor(Color.RED)
            }

            override fun OnInnerLimits(x: Float, y: Float) {
                tv_delete.setTextColor(Color.WHITE)
            }
        })
        touchView.setOnTouchListener(object : TouchView.OnTouchListener {
            override fun onDown(view: TouchView?, event: MotionEvent?) {
                tv_delete.visibility = View.VISIBLE
            }

            override fun onUp(view: TouchView, event: MotionEvent?) {
                tv_delete.visibility = View.GONE
                if (view.isOutLimits) {
                    rl_sticker.removeView(view)
                }
            }

            override fun onMove(view: TouchView?, event: MotionEvent?) {
            }
        })
        rl_sticker.addView(touchView)
    }

    /**
     * Snapshots tv_tag_text at its current measured size into a bitmap and uses it as a draggable
     * sticker with the same drag-out delete rule. Clearing et_edit_text afterwards also empties
     * tv_tag_text through the watcher.
     */
    private fun addStickerText() {
        val touchView = TouchView(applicationContext)
        val layoutParams = RelativeLayout.LayoutParams(tv_tag_text.width, tv_tag_text.height)
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        touchView.layoutParams = layoutParams

        val bitmap = Bitmap.createBitmap(tv_tag_text.width, tv_tag_text.height, Bitmap.Config.ARGB_8888)
        tv_tag_text.draw(Canvas(bitmap))
        touchView.background = BitmapDrawable(bitmap)
        touchView.setLimitsX(0, windowWidth)
        touchView.setLimitsY(0, windowHeight - dp100 / 2)
        touchView.setOnLimitsListener(object : TouchView.OnLimitsListener {
            override fun OnOutLimits(x: Float, y: Float) {
                tv_delete.setTextColor(Color.RED)
            }

            override fun OnInnerLimits(x: Float, y: Float) {
                tv_delete.setTextColor(Color.WHITE)
            }
        })
        touchView.setOnTouchListener(object : TouchView.OnTouchListener {
            override fun onDown(view: TouchView?, event: MotionEvent?) {
                tv_delete.visibility = View.VISIBLE
            }

            override fun onUp(view: TouchView, event: MotionEvent?) {
                tv_delete.visibility = View.GONE
                if (view.isOutLimits) {
                    rl_sticker.removeView(view)
                }
            }

            override fun onMove(view: TouchView?, event: MotionEvent?) {
            }
        })
        rl_sticker.addView(touchView)
        et_edit_text.setText("")
    }

    /**
     * flag 1 or 3 opens cb_edit_tab1, 5 opens cb_edit_tab3 and 6 opens cb_edit_tab2; any other
     * value opens no tab.
     */
    private fun initEdit() {
        when (flag) {
            1, 3 -> {
                cb_edit_tab1.isChecked = true
            }
            5 -> {
                cb_edit_tab3.isChecked = true
            }
            6 -> {
                cb_edit_tab2.isChecked = true
            }
        }
    }

    /**
     * Entry point of the export chain. The progress dialog stays up until doCrop or a failure
     * callback closes it.
     */
    fun save() {
        showProgressDialog()
        if (isFiltered) {
            doFilter(mMediaModel.path)
        } else {
            mergeOrCrop(mMediaModel.path)
        }
    }

    private var hasOverlay = false
    private var isFiltered = false
    private var isCropped = false
    private fun doFilter(path: String) {
        if (mMediaPlayer.isPlaying) {
            mMediaPlayer.pause()
        }
    }

    /**
     * hasOverlay is true when graffiti_view holds paths or rl_sticker holds stickers. Only
     * then is the overlay merged first; otherwise the input goes straight to doCrop.
     */
    private fun mergeOrCrop(path: String) {
        hasOverlay = graffiti_view.pathSum > 0 || rl_sticker.childCount > 0
        if (hasOverlay) {
            mergeImage(path)
        } else {
            doCrop(path)
        }
    }

    /**
     * Pauses playback, then on a worker thread renders fl_video_edit into a bitmap and scales it to
     * the video's size. E.g. a 1080x607 view and a 1920x1080 video give a scale of about 1.78 on
     * both axes. The PNG goes to the cache dir, and back on the UI thread EpEditor burns it over
     * the whole frame and trims to the seek-bar range.
     */
    private fun mergeImage(path: String) {
        if (mMediaPlayer.isPlaying) {
            mMediaPlayer.pause()
        }
        Thread(Runnable {
            // Render the doodle/sticker layer and scale it to the video size
            val bitmap = ImageUtils.getViewBitmap(fl_video_edit)
            val matrix = Matrix()
            matrix.postScale(mMediaModel.width * 1f / bitmap.width, mMediaModel.height * 1f / bitmap.height)
            val newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
            val tempPath = App.getContext().cacheTempPath
            val imagePath = tempPath + System.currentTimeMillis() + ".png"
            val out = FileOutputStream(File(imagePath))
            newBitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            out.close()
            runOnUiThread {
                val epVideo = EpVideo(path)
                epVideo.addDraw(EpDraw(imagePath, 0, 0, mMediaModel.width, mMediaModel.height, false))
                // Slider values are milliseconds and clip takes start and length in seconds: left
                // 5000 and right 20000 give clip(5.0, 15.0).
                val leftS = video_crop_seek_bar.leftSlideSecond.toFloat() / 1000f
                val rightS = video_crop_seek_bar.rightSlideSecond.toFloat() / 1000f
                epVideo.clip(leftS, rightS - leftS)
                val videoPath = App.getContext().videoPath + "/video_" + FileUtils.getRandomFileName() + ".mp4"
                EpEditor.exec(epVideo, EpEditor.OutputOption(videoPath), object : OnEditorListener {
                    override fun onSuccess() {
                        // Deletes the input only when it is an intermediate file, never the user's
                        // original; the merged output then goes on to doCrop.
                        if (path != mMediaModel.path) {
                            FileUtils.delFile(path)
                        }
                        runOnUiThread {
                            doCrop(videoPath)
                        }
                    }

                    override fun onFailure() {
                        // Removes the partial output so a failed pass leaves no file behind.
                        FileUtils.delFile(videoPath)
                        runOnUiThread {
                            closeProgressDialog()
                            Toast.makeText(this@EditvedioActivity, "视频优化失败！", Toast.LENGTH_SHORT).show()
                        }
                    }

                    override fun onProgress(p0: Float) {
                    }
                })
            }
        }).start()
    }

    /**
     * Crops only while crop_view is visible, that is, while the crop tab is checked. On success it
     * drops the intermediate input, registers the result with the media scanner and finishes the
     * activity. Without a crop the activity stays and switches to screening mode.
     */
    fun doCrop(path: String) {
        isCropped = crop_view.visibility == View.VISIBLE
        if (isCropped) {
            if (mMediaPlayer.isPlaying) {
                mMediaPlayer.pause()
            }
            calc()
            val videoPath = App.getContext().videoPath + "/video_" + FileUtils.getRandomFileName() + ".mp4"
            val epVideo = EpVideo(path)
            // x, y, w and h are the crop rectangle in video pixels that calc has just written.
            epVideo.crop(w, h, x, y)
            val leftS = video_crop_seek_bar.leftSlideSecond.toFloat() / 1000f
            val rightS = video_crop_seek_bar.rightSlideSecond.toFloat() / 1000f
            // A merged input was already trimmed by mergeImage, so only the original is trimmed here.
            if (path == mMediaModel.path) epVideo.clip(leftS, rightS - leftS)
            EpEditor.exec(epVideo, EpEditor.OutputOption(videoPath), object : OnEditorListener {
                override fun onSuccess() {
                    if (path != mMediaModel.path) {
                        FileUtils.delFile(path)
                    }
                    runOnUiThread {
                        closeProgressDialog()
                        MediaUtils.refreshSystemMedia(this@EditvedioActivity, videoPath)
                        Toast.makeText(this@EditvedioActivity, "导出成功~", Toast.LENGTH_SHORT).show()
                        finish()
                    }
                }

                override fun onFailure() {
                    FileUtils.delFile(videoPath)
                    runOnUiThread {
                        closeProgressDialog()
                        Toast.makeText(this@EditvedioActivity, "视频编辑失败！", Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onProgress(p0: Float) {
                }
            })
        } else {
            closeProgressDialog()
            // With no merge and no filter, path is still the original file: the user gets a
            // notice, and the original is kept for screening without a media refresh.
            if (!hasOverlay && !isFiltered) {
                Toast.makeText(this, "您未做任何操作，无需导出！", Toast.LENGTH_SHORT).show()
                vediopath = path
                bt.text = "投屏"
                isCastMode = true
                return
            }
            // Here path is the merged output, so it is registered with the media scanner before it
            // is offered for screening.
            MediaUtils.refreshSystemMedia(this, path)
            vediopath = path
            bt.text = "投屏"
            // The button now shows the same label as in type 0 mode, and after the next ad
            // TpActivity opens with this path.
            isCastMode = true
        }
    }

    /**
     * Crop rectangle in video pixels, written by calc and read by doCrop.
     */
    private var x: Float = 0F
    private var y: Float = 0F
    private var w: Float = 0F
    private var h: Float = 0F
    private lateinit var vediopath: String
    /**
     * True means the post-ad action opens TpActivity with vediopath; false means it runs save.
     */
    private var isCastMode: Boolean = true

    private lateinit var bt: Button

    // Maps the crop window from view coordinates to video coordinates, taking the rotation into account
    private fun calc() {
        val videoWidth: Float
        val videoHeight: Float
        val cropWidth: Float
        val cropHeight: Float
        when (videoRotation) {
            90, 270 -> {
                videoWidth = mMediaModel.height.toFloat()
                videoHeight = mMediaModel.width.toFloat()
                cropWidth = crop_view.width.toFloat()
                cropHeight = crop_view.height.toFloat()
            }
            else -> {
                videoWidth = mMediaModel.width.toFloat()
                videoHeight = mMediaModel.height.toFloat()
                cropWidth = crop_view.width.toFloat()
                cropHeight = crop_view.height.toFloat()
            }
        }
        // Edge coordinates are the crop window's edges in crop_view pixels, scaled by video size
        // over view size; e.g. video width 1920, crop_view width 1080 and left edge 108 give 108 ×
        // 1920 / 1080 = 192.
        val leftOffset = Edge.LEFT.coordinate * videoWidth / cropWidth
        val rightOffset = Edge.RIGHT.coordinate * videoWidth / cropWidth
        val topOffset = Edge.TOP.coordinate * videoHeight / cropHeight
        val bottomOffset = Edge.BOTTOM.coordinate * videoHeight / cropHeight

        // For 90 the view's vertical edges become x and w, and y counts from mMediaModel.height:
        // with left 100 and right 600, h is 500 and y = height − 600; for a height of 1080 that is
        // 480.
        when (videoRotation) {
            90 -> {
                x = topOffset
                w = bottomOffset - topOffset
                h = rightOffset - leftOffset
                y = mMediaModel.height - (h + leftOffset)
            }
            270 -> {
                w = bottomOffset - topOffset
                h = rightOffset - leftOffset
                x = mMediaModel.width - (w + topOffset)
                y = leftOffset
            }
            else -> {
                x = leftOffset
                y = topOffset
                w = rightOffset - leftOffset
                h = bottomOffset - topOffset
            }
        }
    }


    /**
     * Last playback position: updated by the handler, saved in onPause and restored by seeking in
     * onResume.
     */
    private var msec: Int = 0
    // Updates the play time every 50 ms while the video is playing
    private val mHandler = object : Handler(Looper.getMainLooper()) {
        // Re-sends message 0, so each handled message schedules the next one.
        private val runnable = Runnable { start() }

        fun start() {
            sendEmptyMessage(0)
        }

        override fun handleMessage(msg: Message) {
            // The loop ends once playback stops; initMediaPlayer and onResume restart it through
            // start().
            if (!mMediaPlayer.isPlaying) {
                return
            }
            msec = mMediaPlayer.currentPosition
            tv_play_time.text = ThisUtils.formatTime(msec)
            postDelayed(runnable, 50)

        }
    }

    override fun onResume() {
        super.onResume()
        // Seeks back to the saved position before restarting playback and the time polling.
        mMediaPlayer.seekTo(msec)
        mMediaPlayer.start()
        mHandler.start()
    }

    override fun onPause() {
        // The position is captured before pausing so onResume can seek back to it.
        msec = mMediaPlayer.currentPosition
        if (mMediaPlayer.isPlaying) {
            mMediaPlayer.pause()
        }
        super.onPause()
    }

    override fun doOnBackPressed() {
        // Back first closes the open tab panel; only with no tab open does it fall through to the
        // default handling.
        if (currentCheckBox != null) {
            currentCheckBox?.isChecked = false
        } else {
            super.doOnBackPressed()
        }
    }

    override fun onDestroy() {
        // Cancels any running composer and releases the player, which cannot be used again after
        // this.
        mMp4Composer?.cancel()
        mMediaPlayer.release()
        super.onDestroy()
    }
}
