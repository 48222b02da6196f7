/*
 * Exercises HomeFragment inside MainActivity against a renderer from startRenderer. It lists,
 * selects and connects that renderer, and checks that each feature button only opens its screen
 * after connecting. It also checks that the list keeps a renderer that has gone away and later
 * shows a newly started one. home() is the shared entry point: it opens the device panel and waits
 * for the first row. The renderer field is initialised before main is first read, so the renderer
 * is already running when the activity is built.
 */
package com.cytavan.lksdlk.allin.fragment

import android.Manifest
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cytavan.lib.screening.idleUntil
import com.cytavan.lib.screening.search
import com.cytavan.lib.screening.startRenderer
import com.cytavan.lksdlk.allin.R
import com.cytavan.lksdlk.allin.activity.MainActivity
import com.cytavan.lksdlk.allin.activity.AudioActivity
import com.cytavan.lksdlk.allin.activity.PanActivity
import com.cytavan.lksdlk.allin.activity.PiclistActivity
import com.cytavan.lksdlk.allin.activity.SelectpuzzleActivity
import com.cytavan.lksdlk.allin.activity.VediolistActivity
import com.cytavan.lksdlk.allin.activity.WebActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import renderer.RendererStandIn

@RunWith(RobolectricTestRunner::class)
class HomeFragmentCastTest {
    private val renderer = startRenderer()
    /**
     * main is lazy, so storage setup, the three permission grants and the activity build run on
     * first access inside a test body, after the renderer field has been initialised.
     */
    private val main by lazy {
        ShadowEnvironment.addExternalDir("sdcard")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION)
        Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @After
    fun stop() = renderer.stop()

    /** The home tab with its device panel open, once the search has listed the renderer. */
    private fun home(): View {
        // HomeFragment is looked up among the activity's fragments; first throws if none is
        // present. Tapping qib_ljty opens the panel whose RecyclerView the wait then watches.
        val v = main.supportFragmentManager.fragments.first { it is HomeFragment }.requireView()
        v.findViewById<View>(R.id.qib_ljty).performClick()
        idleUntil("renderer listed") { v.findViewById<RecyclerView>(R.id.rv).findViewHolderForAdapterPosition(0) != null }
        return v
    }

    @Test
    fun listsSelectsAndConnectsARenderer() {
        val v = home()
        v.findViewById<View>(R.id.qib_pic).performClick()
        // Before any connection, a feature button is refused with a toast and opens no screen.
        assertEquals("请先连接设备", ShadowToast.getTextOfLatestToast())
        val row = v.findViewById<RecyclerView>(R.id.rv).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Living Room TV", row.findViewById<TextView>(R.id.tv_device_name).text)
        row.performClick()
        v.findViewById<View>(R.id.qib_lb).performClick()
        idleUntil("connected") { ShadowToast.getTextOfLatestToast() == "连接设备成功" }
        // Each click starts one activity and nextStartedActivity consumes it, so every assertion
        // checks exactly the launch caused by that click.
        for ((id, screen) in mapOf(R.id.qib_pic to PiclistActivity::class.java, R.id.qib_vedio to VediolistActivity::class.java,
                R.id.qib_audio to AudioActivity::class.java, R.id.qib_pt to SelectpuzzleActivity::class.java,
                R.id.qib_pan to PanActivity::class.java, R.id.qib_wy to WebActivity::class.java)) {
            v.findViewById<View>(id).performClick()
            assertEquals(screen.name, shadowOf(main).nextStartedActivity.component!!.className)
        }
    }

    /**
     * A connected renderer switched off stays listed and fails to connect again, which locks the feature buttons; one
     * switched on later is listed by the repeated search.
     */
    @Test
    fun theListOutlivesAGoneRendererAndPicksUpALaterOne() {
        val v = home()
        val rv = v.findViewById<RecyclerView>(R.id.rv)
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        v.findViewById<View>(R.id.qib_lb).performClick()
        idleUntil("connected") { ShadowToast.getTextOfLatestToast() == "连接设备成功" }
        // The panel is opened again after connecting. The port is saved before the stop so that a
        // renderer started later can answer on the same port.
        v.findViewById<View>(R.id.qib_ljty).performClick()
        val port = renderer.ssdpPort
        renderer.stop()
        // After the stop, the search is run until it finds nothing and the main looper is idled,
        // so any list update has run. A count of one then shows the old row was kept.
        search { it.isEmpty() }
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(1, rv.adapter!!.itemCount)
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        v.findViewById<View>(R.id.qib_lb).performClick()
        // Connecting to the stopped renderer fails. The feature button that follows is refused
        // again, showing that the lost connection locks the buttons.
        idleUntil("connect failed") { ShadowToast.getTextOfLatestToast() == "连接设备失败" }
        v.findViewById<View>(R.id.qib_pic).performClick()
        assertEquals("请先连接设备", ShadowToast.getTextOfLatestToast())
        // The second renderer needs its own try/finally, because @After only stops the first one.
        val later = RendererStandIn("Bedroom TV", true).start(port)
        try {
            // The wait is allowed 20 seconds because the new name only appears once a repeated
            // search comes round.
            idleUntil("later renderer listed", seconds = 20) {
                rv.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<TextView>(R.id.tv_device_name)?.text == "Bedroom TV"
            }
        } finally {
            later.stop()
        }
    }
}
