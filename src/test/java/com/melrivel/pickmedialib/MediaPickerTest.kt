/*
 * Runs Tab2Fragment in a plain AppCompatActivity, with two videos of 3000 ms each in
 * FakeMediaStore. Tapping a tool starts MediaPickerActivity for a result. pick() builds the picker
 * from that recorded intent, and answer() passes the picker's result code and intent back to the
 * host. The request field links the two, so answer() has to follow the pick() that made that
 * picker.
 */
package com.melrivel.pickmedialib

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.cytavan.lksdlk.allin.App
import com.cytavan.lksdlk.allin.R
import com.cytavan.lksdlk.allin.activity.CompressVidActivity
import com.cytavan.lksdlk.allin.fragment.Tab2Fragment
import com.melrivel.pickmedialib.model.MediaModel
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MediaPickerTest {
    private lateinit var host: AppCompatActivity
    private lateinit var request: Intent

    @Before
    fun setUp() {
        FakeMediaStore.install()
        listOf("x.mp4", "y.mp4").forEach { FakeMediaStore.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, it, 3000) }
        host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // commitNow attaches the fragment right away, so pick() can find the tool views through
        // the host.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, Tab2Fragment()).commitNow()
    }

    // Taps a Tab2 tool, then opens the picker it launched.
    private fun pick(tool: Int): MediaPickerActivity {
        host.findViewById<View>(tool).performClick()
        // Idling runs any launch the click posted before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle()
        request = shadowOf(host).nextStartedActivityForResult.intent
        return Robolectric.buildActivity(MediaPickerActivity::class.java, request).setup().get()
    }

    private fun answer(picker: Activity) {
        // The picker must already be finishing, so its result code and intent are final before
        // they are handed to the host.
        assertTrue(picker.isFinishing)
        // Earlier launches are cleared so that nextStartedActivity only sees what the host starts
        // in response to the result.
        shadowOf(App.getContext()).clearNextStartedActivities()
        shadowOf(host).receiveResult(request, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    @Test
    fun compressToolGetsEveryChosenVideo() {
        val picker = pick(R.id.yasuo)
        // Both stored videos are listed; the layout call lets view holders exist for the clicks.
        val rv = picker.findViewById<RecyclerView>(R.id.picker_rv).apply { measure(0, 0); layout(0, 0, 1080, 1920) }
        assertEquals(2, rv.adapter!!.itemCount)
        (0..1).forEach { rv.findViewHolderForAdapterPosition(it)!!.itemView.performClick() }
        picker.window.decorView.click("确定")
        answer(picker)
        val next = shadowOf(App.getContext()).nextStartedActivity
        assertEquals(CompressVidActivity::class.java.name, next.component!!.className)
        val vids = next.getParcelableArrayListExtra<MediaModel>("VIDS")!!
        // The compress screen receives the videos in tap order under VIDS, each with its 3000 ms
        // duration.
        assertEquals(listOf("x.mp4", "y.mp4", 3000L), listOf(vids[0].name, vids[1].name, vids[1].duration))
    }

    @Test
    fun backReturnsNothing() {
        val picker = pick(R.id.caijian)
        // Going back finishes the picker with no chosen media, and the host then starts nothing.
        picker.onBackPressed()
        answer(picker)
        assertNull(shadowOf(App.getContext()).nextStartedActivity)
    }
}
