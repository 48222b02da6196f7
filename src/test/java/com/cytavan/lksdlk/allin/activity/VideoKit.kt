package com.cytavan.lksdlk.allin.activity

import android.app.Activity
import android.content.Context
import android.media.MediaMetadataRetriever.*
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cytavan.lksdlk.allin.App
import com.edmodo.cropper.cropwindow.edge.Edge
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File
import kotlin.io.path.createTempDirectory

// Real videos made by ffmpeg, read back by ffprobe, and the Robolectric plumbing the video tools need.
object VideoKit {
    private val dir = createTempDirectory("video").toFile()
    private fun ff(vararg a: String) = check(ProcessBuilder(listOf("ffmpeg", "-y", "-v", "error") + a).start().waitFor() == 0)

    // 160x120, 2 s at 10 fps with a tone: the top-left quarter white, the rest black, all fading out to black.
    val src by lazy {
        File(dir, "s.mp4").path.also {
            ff("-f", "lavfi", "-i", "color=white:s=80x60:r=10[a];color=black:s=80x60:r=10[b];color=black:s=160x60:r=10[c];" +
                "[a][b]hstack[t];[t][c]vstack,fade=out:d=2", "-f", "lavfi", "-i", "sine", "-t", "2", "-pix_fmt", "yuv420p", it)
        }
    }
    val rotated by lazy { File(dir, "r.mp4").path.also { ff("-i", src, "-c", "copy", "-metadata:s:v:0", "rotate=90", it) } }
    val bogus by lazy { File(dir, "b.mp4").apply { writeText("no video") }.path }
    val png by lazy { File(dir, "p.png").path.also { ff("-f", "lavfi", "-i", "color=red:s=16x16", "-frames:v", "1", it) } }

    fun probe(vararg a: String) = ProcessBuilder(listOf("ffprobe", "-v", "error") + a).start().inputStream.bufferedReader().readText().trim()
    fun size(p: String) = probe("-select_streams", "v:0", "-show_entries", "stream=width,height", "-of", "csv=p=0", p).trimEnd(',')
    fun secs(p: String) = probe("-show_entries", "format=duration", "-of", "csv=p=0", p).toDouble()
    // Mean luma of the first frame (of the region vf keeps).
    fun luma(p: String, vf: String = "null") = probe("-f", "lavfi", "movie=$p,$vf,signalstats", "-show_entries",
        "frame_tags=lavfi.signalstats.YAVG", "-of", "csv=p=0").lines().first().toDouble()

    fun outs() = File(App.getContext().videoPath).listFiles()!!.toList()

    // What the device would know about path: size, rotation and length.
    fun register(p: String, rotation: Int = 0) {
        for ((k, v) in listOf(METADATA_KEY_VIDEO_WIDTH to "160", METADATA_KEY_VIDEO_HEIGHT to "120",
                METADATA_KEY_VIDEO_ROTATION to "$rotation", METADATA_KEY_DURATION to "2000"))
            ShadowMediaMetadataRetriever.addMetadata(p, k, v)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(p), ShadowMediaPlayer.MediaInfo(2000, 0))
        // A player made by new ignores calls out of turn (the shadow's default would follow them).
        ShadowMediaPlayer.setCreateListener { _, s -> s.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE) }
    }

    // Starts the screen the way its caller does (show), then builds the intent it sent.
    fun <T : Activity> launch(show: (Context) -> Unit): T {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        show(host)
        val i = shadowOf(host).nextStartedActivity
        ShadowToast.reset()
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(i.component!!.className) as Class<T>, i).setup().get()
    }

    // Crop window from the top-left corner over fx of crop_view's width and fy of its height.
    fun crop(v: View, fx: Float, fy: Float) {
        Edge.LEFT.coordinate = 0f
        Edge.TOP.coordinate = 0f
        Edge.RIGHT.coordinate = v.width * fx
        Edge.BOTTOM.coordinate = v.height * fy
    }

    fun until(step: () -> Unit = {}, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            step()
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    fun toasted(text: String) = until { ShadowToast.getTextOfLatestToast() == text }

    fun View.has(text: String): Boolean = (this as? TextView)?.text?.toString() == text ||
        (this is ViewGroup && (0 until childCount).any { getChildAt(it).has(text) })
}
