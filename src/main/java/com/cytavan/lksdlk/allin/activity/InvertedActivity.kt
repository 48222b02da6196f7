/*
 * Plays a video in a preview and, on save, writes a reversed copy by running an FFmpeg-style
 * command through EpEditor. Two checkboxes decide whether the video, the audio or both are
 * reversed. The preview position is kept in msec across pause and resume.
 */
package com.cytavan.lksdlk.allin.activity

import Jni.VideoUitls

import VideoHandle.EpEditor

import android.content.Context
import android.widget.Toast

import com.cytavan.lksdlk.allin.App
import com.cytavan.lksdlk.allin.R
import com.cytavan.lksdlk.allin.util.FileUtils

import kotlinx.android.synthetic.main.activity_fun_inverted.*

import org.jetbrains.anko.startActivity

class InvertedActivity : BaseFunActivity() {

    override fun getContentViewId(): Int {
        return R.layout.activity_fun_inverted
    }

    override fun init() {
        initTopBar(topBar)

        if (loadVideoPath()) {
            playVideo(video_view, videoPath)
        }
        showSecondPageAd_TwoBanner(bannerView, bannerView2)
    }

    /**
     * Preview position in milliseconds, saved in onPause and restored in onResume.
     */
    private var msec = 0

    override fun doSave() {
        // At least one checkbox must be set; with neither, there is nothing to reverse.
        if (!cb_inverted_audio.isChecked && !cb_inverted_video.isChecked) {
            Toast.makeText(this, "至少有一个视频或音频倒放！", Toast.LENGTH_SHORT).show()
            return
        }

        // 如果开启了预览播放暂停视频
        if (video_view.isPlaying) {
            video_view.pause()
        }
        showProgressDialog()

        val outputDirPath = App.getContext().getVideoPath()
        val randomFileName = FileUtils.getRandomFileName()
        // The output keeps the source's extension; for example, /x/clip.mp4 gives .mp4.
        val suffix = videoPath.substring(videoPath.lastIndexOf("."))
        val outPath = "$outputDirPath/video_$randomFileName$suffix"
        //1.设置"视频"和"音频"同时倒播的命令
        var cmd = arrayOf("-i", videoPath, "-vf", "reverse", "-af", "areverse", "-preset", "superfast", outPath)
        //2.若设置"仅视频倒播"的命令
        if (cb_inverted_video.isChecked && !cb_inverted_audio.isChecked)
            // With both boxes checked, the default command reverses both video and audio. This
            // case drops the audio filter, so only the frames are reversed.
            cmd = arrayOf("-i", videoPath, "-vf", "reverse", outPath)
        //3.若设置"仅音频倒播"的命令
        if (!cb_inverted_video.isChecked && cb_inverted_audio.isChecked)
            // Audio only: -map 0 keeps every input stream, -c:v copy passes the video through
            // without re-encoding, and areverse flips the audio.
            cmd = arrayOf("-i", videoPath, "-map", "0", "-c:v", "copy", "-af", "areverse", outPath)

        // The source duration is passed along with the command, and the listener built for outPath
        // receives the result.
        EpEditor.execCmd(cmd, VideoUitls.getDuration(videoPath), onEditorListenerShowVideo(outPath))
    }

    override fun onResume() {
        super.onResume()

        if (!video_view.isPlaying) {
            video_view.seekTo(msec)
            video_view.start()
        }
    }

    override fun onPause() {
        // The position is saved before super.onPause is called.
        if (video_view.isPlaying) {
            msec = video_view.currentPosition
            video_view.pause()
        }
        super.onPause()
    }

    companion object {
        @JvmStatic
        fun show(context: Context, path: String, title: String) {
            context.startActivity<InvertedActivity>("videoPath" to path, "title" to title)
        }
    }

}
