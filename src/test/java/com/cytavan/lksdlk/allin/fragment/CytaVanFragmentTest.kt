/*
 * Drives CytaVanFragment inside MainActivity against the renderer that startRenderer brings up for
 * each test. Tapping the album entry before any connection is refused and opens the device panel.
 * The test then selects the first listed renderer and connects it, after which the same entry
 * launches MediaPickerActivity. The @After hook stops the renderer, so every test starts from a
 * fresh one.
 */
package com.cytavan.lksdlk.allin.fragment

import android.Manifest
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cytavan.lib.screening.idleUntil
import com.cytavan.lib.screening.startRenderer
import com.cytavan.lksdlk.allin.App
import com.cytavan.lksdlk.allin.R
import com.cytavan.lksdlk.allin.activity.MainActivity
import com.melrivel.pickmedialib.MediaPickerActivity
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

@RunWith(RobolectricTestRunner::class)
class CytaVanFragmentTest {
    private val renderer = startRenderer()

    @After
    fun stop() = renderer.stop()

    @Test
    fun hostedItConnectsAndThenOpensThePicker() {
        // The external dir and all-files permission are set before the activity is built, so they
        // are in place when setup() runs its create and resume.
        ShadowEnvironment.addExternalDir("sdcard")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val f = CytaVanFragment()
        // commitNow makes the add synchronous, so requireView() on the next line already has the
        // fragment's view.
        main.supportFragmentManager.beginTransaction().add(android.R.id.content, f).commitNow()
        val v = f.requireView()
        v.findViewById<View>(R.id.xiangce).performClick()
        // The first tap happens with no device connected, so it is expected to refuse and to open
        // the cl_ly device panel that the next line checks.
        idleUntil("refused") { ShadowToast.getTextOfLatestToast() == "请先连接设备" }
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.cl_ly).visibility)
        val rv = v.findViewById<RecyclerView>(R.id.rv)
        idleUntil("renderer listed") { rv.findViewHolderForAdapterPosition(0) != null }
        // A row must be selected before the qib_lb connect button is pressed; the connect acts on
        // that selection.
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        v.findViewById<View>(R.id.qib_lb).performClick()
        idleUntil("connected") { ShadowToast.getTextOfLatestToast() == "连接设备成功" }
        // The connected renderer's name is read back from the App context's device info, not from
        // the list row.
        assertEquals("Living Room TV", App.getContext().getDeviceInfo().name)
        v.findViewById<View>(R.id.xiangce).performClick()
        // peek waits without consuming the launch, so the next line can still take it with
        // nextStartedActivity.
        idleUntil("picker") { shadowOf(main).peekNextStartedActivity() != null }
        assertEquals(MediaPickerActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }
}
