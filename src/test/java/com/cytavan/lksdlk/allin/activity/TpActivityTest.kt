package com.cytavan.lksdlk.allin.activity

import android.content.Intent
import android.view.View
import com.cytavan.lib.screening.idleUntil
import com.cytavan.lib.screening.search
import com.cytavan.lib.screening.startRenderer
import com.cytavan.lksdlk.allin.App
import com.cytavan.lksdlk.allin.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import renderer.RendererStandIn
import java.io.File
import java.net.ServerSocket
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class TpActivityTest {
    private val r = startRenderer()

    @After
    fun stop() = r.stop()

    /**
     * Collects DesiredVolume from each SetVolume action in arrival order, so its size counts the
     * volume calls and its tail holds the last values sent.
     */
    private fun volumes() = r.actions.filter { it["action"] == "SetVolume" }.map { it["DesiredVolume"]!!.toInt() }

    /**
     * Opens TpActivity on the renderer found (as the home tab leaves it in App) and presses tv_bf; when the renderer
     * is first out of reach, tv_bf is pressed once before and again once it answers.
     */
    private fun cast(type: Int, name: String, reachable: Boolean = true): TpActivity {
        // Random content makes the SHA-256 comparison prove that the renderer fetched this very
        // file.
        val bytes = Random.nextBytes(40_000)
        val file = File(RuntimeEnvironment.getApplication().cacheDir, name).apply { writeBytes(bytes) }
        val device = search()[0]
        App.getContext().setDeviceInfo(device)
        val intent = Intent(RuntimeEnvironment.getApplication(), TpActivity::class.java)
            .putExtra("path", file.path).putExtra("curitemtype", type)
        val tp = Robolectric.buildActivity(TpActivity::class.java, intent).setup().get()
        if (!reachable) {
            val location = device.location
            // ServerSocket(0) takes a free local port and use closes it again, so the swapped
            // location points at a port nothing listens on.
            device.location = "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/description.xml"
            tp.findViewById<View>(R.id.tv_bf).performClick()
            idleUntil("refused") { ShadowToast.getTextOfLatestToast() == "连接设备" }
            device.location = location
        }
        tp.findViewById<View>(R.id.tv_bf).performClick()
        idleUntil("cast") { volumes().isNotEmpty() }
        assertEquals("连接设备成功", ShadowToast.getTextOfLatestToast())
        // The exact list also proves that the refused first attempt sent no action to the
        // renderer.
        assertEquals(listOf("SetAVTransportURI", "Play", "SetVolume"), r.actions.map { it["action"] })
        assertEquals(RendererStandIn.sha256(bytes), r.fetchedSha256)
        assertEquals("PLAYING", r.state)
        return tp
    }

    @Test
    fun castsAPicture() {
        val tp = cast(1, "photo.jpg")
        assertTrue(r.actions[0]["CurrentURIMetaData"]!!.contains("object.item.imageItem"))
        assertEquals(View.GONE, tp.findViewById<View>(R.id.qibzt).visibility)
    }

    @Test
    fun aFailedConnectIsTriedAgainOnTheNextPress() {
        cast(1, "photo.jpg", reachable = false)
    }

    @Test
    fun castsAVideoThenPausesSetsVolumeWithinBoundsAndStops() {
        val tp = cast(2, "clip.mp4")
        assertEquals(View.VISIBLE, tp.findViewById<View>(R.id.qibzt).visibility)
        tp.findViewById<View>(R.id.qibzt).performClick()
        idleUntil("pause") { r.state == "PAUSED_PLAYBACK" }
        // Together with cast's single SetVolume, 71 presses make 72 calls; ending on 99, 100, 100
        // shows the volume stops at 100 while presses still send calls.
        repeat(71) { tp.findViewById<View>(R.id.qibylj).performClick() }
        idleUntil("volume up") { volumes().size == 72 }
        assertEquals(listOf(99, 100, 100), volumes().takeLast(3))
        // 101 more presses bring the count to 173 and end on 1, 0, 0, so the volume stops at 0 in
        // the same way.
        repeat(101) { tp.findViewById<View>(R.id.yljian).performClick() }
        idleUntil("volume down") { volumes().size == 173 }
        assertEquals(listOf(1, 0, 0), volumes().takeLast(3))
        assertEquals(0, r.volume)
        tp.findViewById<View>(R.id.qib_tc).performClick()
        idleUntil("stop closes") { tp.isFinishing }
        assertEquals("STOPPED", r.state)
    }
}
