/*
 * Opens EditvedioActivity through its show entry with VideoKit's 2-second 160x120 clip registered,
 * then checks the export chain. A trim, a doodle and a half-width crop produce one 80x120 file
 * about a second long. A source deleted before export gives the failure toast, and the preview
 * still plays after a pause and resume. With the crop tab off nothing is exported, while a
 * half-height crop alone produces a full-length 160x60 file.
 */
package com.cytavan.lksdlk.allin.activity

import android.app.Activity
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.cytavan.lksdlk.allin.App
import com.cytavan.lksdlk.allin.R
import com.cytavan.lksdlk.allin.activity.VideoKit.outs
import com.cytavan.lksdlk.allin.activity.VideoKit.secs
import com.cytavan.lksdlk.allin.activity.VideoKit.size
import com.cytavan.lksdlk.allin.activity.VideoKit.src
import com.cytavan.lksdlk.allin.view.VideoCropSeekBar
import com.melrivel.pickmedialib.model.MediaModel
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import androidx.test.platform.app.InstrumentationRegistry
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import java.io.File

// EditvedioActivity in edit mode (type 2, as the home tab opens it) and its export chain.
@RunWith(RobolectricTestRunner::class)
class VideoEditorTest {
    private fun open(video: String = src, ready: Boolean = false): Activity {
        VideoKit.register(video)
        // ready: the player has its source before the screen first resumes (the shadow, unlike a device, fails the
        // early calls for good).
        if (ready) ShadowMediaPlayer.setCreateListener { p, s ->
            s.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE)
            p.setDataSource(video)
            p.prepare()
        }
        // Width, height and duration repeat what register stores for the path, so the model and
        // the metadata retriever agree.
        val model = MediaModel().apply { path = video; width = 160; height = 120; duration = 2000 }
        return VideoKit.launch<EditvedioActivity> { EditvedioActivity.show(it, 0, model, 2) }
    }

    private fun export(a: Activity) = a.findViewById<TextView>(R.id.top_bar_right_image).performClick()

    @Test
    fun trimDoodleCropExport() {
        val a = open()
        // Keeps 500 to 1500 ms of the 2000 ms clip, which is where the expected length of about
        // 1.0 s comes from.
        a.findViewById<VideoCropSeekBar>(R.id.video_crop_seek_bar).run { setLeftProgress(500); setRightProgress(1500) }
        val doodle = a.findViewById<View>(R.id.graffiti_view)
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 60f, MotionEvent.ACTION_UP to 60f))
            doodle.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 20f, 0))
        // A crop window of half the width and the full height turns the 160x120 frame into 80x120.
        VideoKit.crop(a.findViewById(R.id.crop_view), .5f, 1f)
        export(a)
        // Robolectric's Bitmap.compress writes no real PNG: the doodle layer gets a real one in its place.
        val tmp = File(App.getContext().cacheTempPath)
        VideoKit.until({
            // On every poll, each PNG in the temp folder is replaced by copying the real image to
            // t and renaming it over the file.
            tmp.listFiles { f -> f.name.endsWith(".png") }!!.forEach { File(VideoKit.png).copyTo(File(tmp, "t"), true).renameTo(it) }
        }) { ShadowToast.getTextOfLatestToast() == "导出成功~" }
        val out = outs().single().path // the merged pass was dropped
        assertEquals("80,120", size(out))
        assertEquals(1.0, secs(out), .15) // trimmed once
        assertTrue(a.isFinishing)
    }

    @Test
    fun aFailedExportLeavesThePreviewPlaying() {
        val gone = File(src).copyTo(File(App.getContext().cacheDir, "gone.mp4"), true)
        val a = open(gone.path, ready = true)
        // Deleting the file after opening leaves the player with its source while giving the
        // export nothing to read.
        gone.delete()
        export(a)
        VideoKit.toasted("视频编辑失败！")
        InstrumentationRegistry.getInstrumentation().run { callActivityOnPause(a); callActivityOnResume(a) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        // Reading 00:01 after 1.5 s of looper time shows that playback moved on after the resume.
        assertEquals("00:01", a.findViewById<TextView>(R.id.tv_play_time).text.toString())
    }

    @Test
    fun chainChoosesCropOrNothing() {
        val a = open()
        val cropTab = a.findViewById<View>(R.id.cb_edit_tab2)
        cropTab.performClick() // crop off: nothing to do
        export(a)
        assertEquals("您未做任何操作，无需导出！", ShadowToast.getTextOfLatestToast())
        // The button still reads 投屏 after the refused export.
        assertEquals("投屏", a.findViewById<TextView>(R.id.top_bar_right_image).text.toString())
        assertEquals(emptyList<File>(), outs())
        cropTab.performClick()
        VideoKit.crop(a.findViewById(R.id.crop_view), 1f, .5f)
        export(a)
        VideoKit.toasted("导出成功~")
        val out = outs().single().path
        assertEquals("160,60", size(out))
        // No trim was set, so the full 2 s remains, within 0.2 s.
        assertEquals(2.0, secs(out), .2)
    }
}
