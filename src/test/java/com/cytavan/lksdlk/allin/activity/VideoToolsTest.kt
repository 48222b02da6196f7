/*
 * Runs each tool of the 视频编辑 tab on VideoKit's generated clips and checks the written files with
 * ffprobe. The tools are trim and crop, crop on rotated clips, mirror, compression of one or more
 * clips, reverse and filter. The tests also cover the refusals when nothing would change and the
 * failure path for a file that is not a video. Each tool is opened through its own show method via
 * VideoKit.launch, and results are read from outs(), so most tests expect the video folder to hold
 * exactly their own output.
 */
package com.cytavan.lksdlk.allin.activity

import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.os.Looper
import android.view.TextureView
import android.view.View
import android.widget.CheckBox
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import com.cytavan.lksdlk.allin.R
import com.cytavan.lksdlk.allin.activity.VideoKit.has
import com.cytavan.lksdlk.allin.activity.VideoKit.luma
import com.cytavan.lksdlk.allin.activity.VideoKit.outs
import com.cytavan.lksdlk.allin.activity.VideoKit.secs
import com.cytavan.lksdlk.allin.activity.VideoKit.size
import com.cytavan.lksdlk.allin.activity.VideoKit.src
import com.cytavan.lksdlk.allin.activity.VideoKit.toasted
import com.cytavan.lksdlk.allin.activity.VideoKit.until
import com.melrivel.pickmedialib.FakeMediaStore
import com.melrivel.pickmedialib.model.MediaModel
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

// The tools of the 视频编辑 tab, started as Tab2Fragment starts them, on a real video.
@RunWith(RobolectricTestRunner::class)
class VideoToolsTest {
    /**
     * The toast every successful save here is expected to end with.
     */
    private val ok = "保存成功！可在系统相册查看~"

    private fun save(a: android.app.Activity) = a.findViewById<View>(R.id.top_bar_right_text).performClick()

    // Cuts the display's left half of path (shown with rotation) from second `from` to the end.
    private fun cc(path: String, rotation: Int, from: Int = 0): String {
        VideoKit.register(path, rotation)
        val a = VideoKit.launch<CcActivity> { CcActivity.show(it, path) }
        // The VideoView's prepared callback is handed a player prepared here on the same path.
        val player = MediaPlayer().apply { setDataSource(path); prepare() }
        shadowOf(a.findViewById<VideoView>(R.id.video_view)).onPreparedListener.onPrepared(player)
        // The crop window has the shape shown: wide unturned, tall when turned.
        val window = a.findViewById<View>(R.id.crop_view).layoutParams
        assertEquals(rotation % 180 == 0, window.width > window.height)
        // Progress is in milliseconds: a from of 1 keeps 1000 to 2000 ms of the 2 s clip.
        a.findViewById<com.cytavan.lksdlk.allin.view.RangeSeekBar>(R.id.video_seek_bar).setLeftProgress(from * 1000)
        VideoKit.crop(a.findViewById(R.id.crop_view), .5f, 1f)
        save(a)
        toasted(ok)
        return outs().single().path
    }

    @Test
    fun trimAndCrop() {
        // Starting at 1 s and keeping half of the 160-pixel width gives an 80x120 file of about 1
        // s.
        val out = cc(src, 0, 1)
        assertEquals("80,120", size(out))
        assertEquals(1.0, secs(out), .15)
    }

    @Test
    fun cropFollowsRotation() {
        // The stored frame is 160x120; shown turned, the display's left half is a 160x60 band of it:
        // the lower, black one at 90, the upper one with the white quarter at 270.
        for ((rotation, bright) in listOf(90 to false, 270 to true)) {
            val out = cc(VideoKit.rotated, rotation)
            assertEquals("160,60", size(out))
            assertEquals(bright, luma(out) > 60)
            // Deleting the file lets the second rotation's run again find a single file in outs().
            java.io.File(out).delete()
        }
    }

    @Test
    fun mirror() {
        // A new surface gets the same fitted, mirrored picture, not one transformed twice.
        VideoKit.register(src)
        // Gives the shadow player a 160x120 video size so the screen has something to fit to the
        // 160x160 surface.
        ShadowMediaPlayer.setCreateListener { _, s -> ReflectionHelpers.setField(s, "videoWidth", 160); ReflectionHelpers.setField(s, "videoHeight", 120) }
        val a = VideoKit.launch<MirrorActivity> { MirrorActivity.show(it, src, "视频镜像") }
        val view = a.findViewById<TextureView>(R.id.texture_view)
        fun surface(): List<Float> {
            a.onSurfaceTextureAvailable(SurfaceTexture(0), 160, 160)
            shadowOf(Looper.getMainLooper()).idle()
            return FloatArray(9).also { view.getTransform(null).getValues(it) }.toList()
        }
        val first = surface()
        // A negative first matrix value is a flipped x scale, that is, a mirrored picture.
        assertTrue(first[0] < 0)
        a.onSurfaceTextureDestroyed(SurfaceTexture(0))
        // Destroying and recreating the surface must produce the identical matrix.
        assertEquals(first, surface())
        save(a)
        toasted(ok)
        val out = outs().single().path
        assertEquals("160,120", size(out))
        assertTrue(luma(out, "crop=iw/2:ih:0:0") < 40) // the white quarter went right
        // Tapping iv_mirror again undoes the mirror, so the next save is refused and no second
        // file appears.
        a.findViewById<View>(R.id.iv_mirror).performClick()
        save(a)
        assertEquals("未修改，无需保存！", ShadowToast.getTextOfLatestToast())
        assertEquals(1, outs().size)
    }

    private fun compress(vararg paths: String) {
        FakeMediaStore.install()
        val list = paths.mapTo(ArrayList()) { p -> MediaModel().apply { path = p; duration = 2000 } }
        val a = VideoKit.launch<CompressVidActivity> { CompressVidActivity.show(it, list) }
        a.findViewById<View>(R.id.qib_save).performClick()
        // Polls, running main-looper work between tries, until some view in the latest dialog
        // reads 压缩结束.
        until { ShadowDialog.getLatestDialog()?.window?.decorView?.has("压缩结束") == true }
    }

    @Test
    fun compressesEach() {
        compress(src, src)
        // Each 160x120 input comes out as 80x60.
        assertEquals(listOf("80,60", "80,60"), outs().map { size(it.path) })
    }

    @Test
    fun compressQueueCountsFailure() {
        // The bogus file fails first, yet src is still processed, leaving exactly one 80x60
        // output.
        compress(VideoKit.bogus, src)
        assertEquals("80,60", size(outs().single().path))
    }

    @Test
    fun reverse() {
        // A copy whose name contains a space checks that such a path still produces a reversed
        // file.
        val spaced = java.io.File(src).copyTo(java.io.File(java.io.File(src).parent, "my clip.mp4"), true).path
        val a = VideoKit.launch<InvertedActivity> { InvertedActivity.show(it, spaced, "视频倒放") }
        val video = a.findViewById<CheckBox>(R.id.cb_inverted_video)
        val audio = a.findViewById<CheckBox>(R.id.cb_inverted_audio)
        // With both boxes unchecked, saving is refused with a toast.
        video.isChecked = false
        audio.isChecked = false
        save(a)
        assertEquals("至少有一个视频或音频倒放！", ShadowToast.getTextOfLatestToast())
        video.isChecked = true
        save(a)
        toasted(ok)
        val out = outs().single().path
        assertEquals(2.0, secs(out), .2)
        assertTrue(luma(out) < 30 && luma(src) > 60) // starts where the source fades out
    }

    @Test
    fun failedRunLeavesNoFile() {
        val a = VideoKit.launch<InvertedActivity> { InvertedActivity.show(it, VideoKit.bogus, "视频倒放") }
        a.findViewById<CheckBox>(R.id.cb_inverted_video).isChecked = true
        save(a)
        toasted("保存失败！")
        // The failed run must leave no file in the video folder.
        assertEquals(emptyList<Any>(), outs())
    }

    @Test
    fun filter() {
        VideoKit.register(src)
        val a = VideoKit.launch<FilterActivity> { FilterActivity.show(it, src) }
        save(a)
        assertTrue(ShadowDialog.getLatestDialog().window!!.decorView.has("未选择滤镜，无需保存"))
        a.findViewById<RecyclerView>(R.id.recycler_filter).findViewHolderForAdapterPosition(2)!!.itemView.performClick() // 负片
        save(a)
        toasted(ok)
        // The source is mostly black, so a mean luma above 150 shows that the chosen filter was
        // applied.
        assertTrue(luma(outs().single().path) > 150)
        assertTrue(a.isFinishing)
    }
}
