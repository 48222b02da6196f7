/*
 * Lists the device's audio files in a RecyclerView and records new WAV clips from the microphone
 * with IdealRecorder while a button is held down. init sets up the top bar, the list, the item
 * menu and the touch handlers, then creates the recorder and its configuration. loadPic reloads
 * the list after storage permission is granted, after a delete and after each saved recording. The
 * touch listener sets startRecord before calling record, so the same method both starts and stops
 * a take, and the recorder's status listener starts the once-per-second timer shown in tv_lytime.
 * mMediaPath carries the selected item's path from the item menu to the delete action and to
 * TpActivity.
 */
package com.cytavan.lksdlk.allin.activity

import android.media.AudioFormat
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.InputType
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.skin.QMUISkinManager
import com.qmuiteam.qmui.widget.QMUIEmptyView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.melrivel.pickmedialib.model.MediaModel
import com.melrivel.pickmedialib.utils.MediaUtils
import com.melrivel.pickmedialib.utils.permission.MyPermissionsUtils
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.cytavan.lksdlk.allin.App
import com.cytavan.lksdlk.allin.R
import com.cytavan.lksdlk.allin.ad.AdActivity
import com.cytavan.lksdlk.allin.adapter.AudioAdapter
import com.cytavan.lksdlk.allin.util.FileUtils
import com.cytavan.lksdlk.allin.view.EditDialog
import com.yyx.beautifylib.utils.ToastUtils

import org.jetbrains.anko.startActivity

import tech.oom.idealrecorder.IdealRecorder
import tech.oom.idealrecorder.StatusListener

class AudioActivity : AdActivity() {
    /**
     * Path of the most recent recording. record deletes the file it names before choosing a new
     * one, so this activity keeps only its latest clip on disk.
     */
    private var savePath: String? = null
    /**
     * uptimeMillis of the first timer tick of the current recording; 0 while no timer is running.
     */
    private var startTime: Long = 0
    /**
     * Read by record to choose between stopping and starting, and by runnable to decide whether to
     * keep ticking. Set by the touch listener and by the recorder callbacks.
     */
    private var startRecord = false
    private var havePermission = true
    private lateinit var idealRecorder: IdealRecorder
    private lateinit var recordConfig: IdealRecorder.RecordConfig
    /**
     * Path of the list item whose more button was tapped last; used by delete and passed to
     * TpActivity.
     */
    var mMediaPath: String? = null
    private val handler = Handler(Looper.getMainLooper())

    private val runnable = object : Runnable {
        override fun run() {
            val now = SystemClock.uptimeMillis()
            // Rounds up to the next whole second of uptime so ticks land on second boundaries,
            // e.g. now = 12345 gives next = 13000.
            val next = now + (1000 - now % 1000)
            if (startRecord) {
                // Reposts itself only while recording; once startRecord is false, the next run
                // clears startTime and the loop ends.
                handler.postAtTime(this, next)
                if (startTime == 0L) {
                    startTime = now
                }
                // Elapsed whole seconds, e.g. 3725 s becomes hour 1, minute 2, second 5 and shows
                // as 01:02:05.
                val time = (now - startTime) / 1000
                val hour = time / 60 / 60
                val minute = time / 60 % 60
                val second = time % 60
                val currentTime = String.format("%02d:%02d:%02d", hour, minute, second)
                findViewById<TextView>(R.id.tv_lytime).text = currentTime
            } else {
                startTime = 0
            }
        }
    }

    val mCurrentDialogStyle = R.style.QMUI_Dialog

    /**
     * The recorder fields are lateinit and are assigned near the end, so reading them before init
     * finishes throws UninitializedPropertyAccessException.
     */
    override fun init() {
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton().setOnClickListener { finish() }
        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("音频")
        findViewById<QMUITopBarLayout>(R.id.topBar).addRightImageButton(R.mipmap.addcz_, R.id.top_bar_right_image).setOnClickListener {
            getPermission()
        }

        findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(mActivity)
        findViewById<RecyclerView>(R.id.rv).adapter = adapter

        // The audio list is loaded only once storage access is granted.
        MyPermissionsUtils.requestPermissionsTurn(mActivity, "", object :
            MyPermissionsUtils.HavePermissionListener {
            override fun noPermission() {
                this@AudioActivity.noPermission()
            }

            override fun havePermission() {
                loadPic()
            }
        }, Permission.MANAGE_EXTERNAL_STORAGE)

        adapter.setOnItemClickListener { adapter, view, position ->

        }
        adapter.addChildClickViewIds(R.id.qib_more)
        // Only the more button registered above raises this callback. Its position indexes list,
        // which loadPic keeps in step with the adapter data.
        adapter.setOnItemChildClickListener { adapter, view, position ->
            mMediaPath = list[position].path
            val editDialog = EditDialog(mActivity, object : EditDialog.OnClickBottomListener {
                override fun oncmmClick() {
                    val builder = QMUIDialog.EditTextDialogBuilder(mActivity)
                    val tipDialog = builder.setTitle("重命名")
                        .setSkinManager(QMUISkinManager.defaultInstance(mActivity))
                        .setPlaceholder("在此输入新名称")
                        .setInputType(InputType.TYPE_CLASS_TEXT)
                        .addAction("取消") { dialog, index -> dialog.dismiss() }
                        .addAction("确定") { dialog, index ->
                            val text: CharSequence? = builder.editText.text
                            // An empty entry keeps the dialog open so the user can type again.
                            if (text != null && text.isNotEmpty()) {
                                Toast.makeText(mActivity, "新名称: $text", Toast.LENGTH_SHORT).show()
                                dialog.dismiss()
                            } else {
                                Toast.makeText(mActivity, "请填入新名称", Toast.LENGTH_SHORT).show()
                            }
                        }.create(mCurrentDialogStyle)
                    tipDialog.show()
                }

                override fun ondelClick() {
                    val deleteDialog = QMUIDialog.MessageDialogBuilder(mActivity)
                        .setTitle("删除")
                        .setMessage("确定要删除吗？")
                        .setSkinManager(QMUISkinManager.defaultInstance(mActivity))
                        .addAction("取消") { dialog,position->
                            dialog.dismiss()
                        }
                        .addAction(0, "删除", QMUIDialogAction.ACTION_PROP_NEGATIVE) { dialog,position->
                            FileUtils.delFile(mMediaPath)
                            Toast.makeText(mActivity, "删除成功", Toast.LENGTH_SHORT).show()
                            // Reloading rebuilds list and the adapter, so positions match the
                            // files still present.
                            loadPic()
                            dialog.dismiss()
                        }.create(mCurrentDialogStyle)
                    deleteDialog.show()
                }

                override fun ontpClick() {
                    // The TpActivity launch for this item happens in adCloseCallBack, using the
                    // mMediaPath stored above.
                    showVideoAd()
                }
            })
            editDialog.show()
        }

        initListener()

        idealRecorder = IdealRecorder.getInstance()
        // Microphone input at 22050 Hz, mono, 16-bit PCM, which is 22050 × 2 = 44100 bytes of
        // audio per second.
        recordConfig = IdealRecorder.RecordConfig(
            MediaRecorder.AudioSource.MIC,
            22050,
            AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT
        )

        showSecondPageAd_TwoBanner(findViewById<FrameLayout>(R.id.bannerView), findViewById<FrameLayout>(R.id.bannerView2))
    }

    override fun adCloseCallBack() {
        super.adCloseCallBack()
        // Opens TpActivity with the last selected item's path and item type 3.
        startActivity<TpActivity>("path" to mMediaPath, "curitemtype" to 3)
    }

    private fun initListener() {
        findViewById<QMUIAlphaImageButton>(R.id.qib_de).setOnClickListener {
            // Hiding the recording panel also reloads the list, so clips made while it was open
            // appear.
            findViewById<ConstraintLayout>(R.id.cl_ly).visibility = View.GONE
            loadPic()
        }
        findViewById<QMUIAlphaImageButton>(R.id.qib_cz).setOnClickListener {
            findViewById<ConstraintLayout>(R.id.cl_ly).visibility = View.VISIBLE
        }
        // Press-and-hold recording: DOWN starts a take and UP or CANCEL stops it. Both branches
        // first check storage and record-audio permission, so without them a touch does nothing.
        findViewById<QMUIAlphaImageButton>(R.id.qib_ly).setOnTouchListener { v, event ->

            when (event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    if (XXPermissions.isGranted(mActivity, Permission.MANAGE_EXTERNAL_STORAGE, Permission.RECORD_AUDIO)) { //够权限
                        // false sends record down its start path.
                        startRecord = false
                        record()
                    }
                }
                // A cancelled touch (the app leaves the screen, a call comes in) stops the take too.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    if (XXPermissions.isGranted( //再次判断权限
                            mActivity,
                            Permission.MANAGE_EXTERNAL_STORAGE,
                            Permission.RECORD_AUDIO
                        )
                    ) {
                        // true sends record down its stop path; onStopRecording later sets it back
                        // to false.
                        startRecord = true
                        record()
                    }
                }
                else -> {
                    Log.e("xxx", "移动")
                }
            }

            // Returning false leaves the event unconsumed, so the button's own onTouchEvent still
            // runs.
            false
        }
        findViewById<QMUIAlphaImageButton>(R.id.qib_tp).setOnClickListener {
            // savePath is set only when record starts a take, so this blocks the button until one
            // has been made.
            if (savePath.isNullOrEmpty()) {
                ToastUtils.toast(mActivity, "您还未录音")
                return@setOnClickListener
            }
            startActivity<TpActivity>("path" to savePath, "curitemtype" to 3)
        }
    }

    fun loadPic() {
        // The loading indicator stays up until the callback below delivers the audio list.
        showLoading("")
        MediaUtils.loadAudioJava(mContext) {
            // Replaces both the backing list and the adapter data, then updates the empty view
            // from the new item count.
            list = it
            adapter.setNewInstance(list)
            updateEmptyView()
            hideLoading()
        }
    }

    var adapter: AudioAdapter = AudioAdapter(mutableListOf())
    var list: ArrayList<MediaModel> = arrayListOf()

    /**
     * Shows the empty placeholder when the adapter has no items and hides it otherwise.
     */
    private fun updateEmptyView() {
        if (adapter.itemCount > 0) {
            findViewById<View>(R.id.empty).visibility = View.GONE
            findViewById<QMUIEmptyView>(R.id.empty_picker_media).hide()
        } else {
            findViewById<View>(R.id.empty).visibility = View.VISIBLE
            findViewById<QMUIEmptyView>(R.id.empty_picker_media).hide()
        }
    }

    private fun noPermission() {
        findViewById<QMUIEmptyView>(R.id.empty_picker_media).show(false, "" +
                "未授予访问存储权限，无法访问本地" + title + "！", "", "去授权") {
            XXPermissions.startPermissionActivity(
                this@AudioActivity,
                arrayOf<String>(Permission.MANAGE_EXTERNAL_STORAGE)
            )
        }
    }

    private fun getPermission() {
        // Showing the recording panel needs both storage and record-audio permission.
        MyPermissionsUtils.requestPermissionsTurn(mActivity, "", object :
            MyPermissionsUtils.HavePermissionListener {
            override fun havePermission() {
                findViewById<ConstraintLayout>(R.id.cl_ly).visibility = View.VISIBLE
            }
            override fun noPermission() {
                Toast.makeText(this@AudioActivity, "获取权限失败，录音无法使用！", Toast.LENGTH_SHORT).show()
            }
        }, Permission.MANAGE_EXTERNAL_STORAGE, Permission.RECORD_AUDIO)
    }

    /**
     * Shared by press and release: startRecord tells it whether to stop the current take or to
     * start a new one.
     */
    private fun record() {
        if (!havePermission) {
            QMUIDialog.MessageDialogBuilder(this)
                .setMessage("您未授予相关权限，录音无法使用！")
                .addAction("确定") { dialog, _ -> dialog!!.dismiss() }.show()
            return
        }

        // startRecord is true when the button is released: stop the running recording
        if (startRecord) {
            idealRecorder.stop()
            return
        }

        // Removes the previous clip from the media store and from disk before a new file name is
        // chosen.
        if (!savePath.isNullOrEmpty()) {
            MediaUtils.deleteAudio(this@AudioActivity, savePath)
            FileUtils.delFile(savePath)
        }

        // Builds a path like <audio dir>/record_<random>.wav, with a fresh random part for each
        // take.
        savePath =
            App.getContext().getAudioPath() + "/" + "record_" + FileUtils.getRandomFileName() + ".wav"

        idealRecorder.setRecordFilePath(savePath)
        // Config, maximum time and volume interval are set before start; the maximum is
        // Int.MAX_VALUE.
        idealRecorder.setRecordConfig(recordConfig)
            .setMaxRecordTime(Int.MAX_VALUE.toLong())
            .setVolumeInterval(200)
        // The listener is attached before start so that onStartRecording reaches this activity.
        idealRecorder.setStatusListener(statusListener)
        //开始录音
        idealRecorder.start()
    }

    /**
     * A getter, so each read builds a new listener object.
     */
    private val statusListener: StatusListener
        get() = object : StatusListener {
            override fun onStartRecording() {
                //开始录音回调
                this@AudioActivity.startRecord = true
                // Starts the on-screen timer. A tick still pending from the previous take is
                // dropped and startTime cleared, so the first tick records the start and shows
                // 00:00:00.
                handler.removeCallbacks(runnable)
                startTime = 0
                handler.post(runnable)
            }

            override fun onStopRecording() {
                //停止录音回调
                this@AudioActivity.startRecord = false
            }

            // Removes the file at savePath from the media store and from disk, then tells the
            // user.
            override fun onFileSaveFailed(error: String) {
                //文件保存失败回调
                MediaUtils.deleteAudio(mActivity, savePath)
                FileUtils.delFile(savePath)
                Toast.makeText(mActivity, "录音保存失败！", Toast.LENGTH_SHORT).show()
            }

            override fun onFileSaveSuccess(fileUri: String) {
                //文件保存成功回调

                //音频刷新系统媒体库
                MediaUtils.refreshSystemMedia(mActivity, savePath)
                Toast.makeText(mActivity, "录音已保存！$savePath", Toast.LENGTH_SHORT).show()
                // After the media refresh, reloading the list shows the new clip.
                loadPic()
            }

            override fun onRecordData(data: ShortArray, length: Int) {
                //录音分贝回调
                var i = 0
                while (i < length) {
                    i += 60
                }
            }
        }

    override fun getContentViewId(): Int {
        return R.layout.activity_audio
    }
}
