/*
 * Runs the whole app under Robolectric and prints what each screen shows. It starts a renderer,
 * points DLNA search at it, and grants storage, audio and location permissions. It then builds
 * StartActivity, agrees in the privacy dialog, and follows started activities until one starts
 * nothing. Finally it prints the tab titles, the current page after one button press, and the
 * first text of every other page.
 */
package com.cytavan.lksdlk.allin

import android.Manifest
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cytavan.lib.screening.DLNAManager
import com.cytavan.lksdlk.allin.activity.StartActivity
import com.qmuiteam.qmui.widget.QMUIViewPager
import com.qmuiteam.qmui.widget.tab.QMUITabSegment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import renderer.RendererStandIn

/** The README's start command: runs the app from StartActivity and prints what the screen shows. */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Walks the tree depth-first, keeping text only from visible TextViews with non-blank text.
     */
    private fun texts(v: View): List<String> = when (v) {
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        is TextView -> if (v.isShown && v.text.isNotBlank()) listOf(v.text.toString()) else emptyList()
        else -> emptyList()
    }

    @Test
    fun start() {
        // Registers an external storage directory so that storage lookups made while screens start
        // find one.
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("sdcard")
        val tv = RendererStandIn("Living Room TV", true).start(0)
        DLNAManager.setSearchAddress("127.0.0.1", tv.ssdpPort)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION)
        var activity: android.app.Activity = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        println("screen: ${activity.javaClass.simpleName}, dialog: ${texts(ShadowDialog.getLatestDialog().window!!.decorView)}")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_privacy_agree).performClick()
        // Each hop builds the next activity from the intent the current one started. The loop ends
        // at the first activity that starts nothing.
        while (true) {
            val next = shadowOf(activity).nextStartedActivity ?: break
            activity = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<android.app.Activity>, next).setup().get()
        }
        println("screen: ${activity.javaClass.simpleName}")
        val tabs = activity.findViewById<QMUITabSegment>(R.id.tabs)
        println("tabs: ${(0 until tabs.tabCount).map { tabs.getTab(it).text }}")
        val page = activity.findViewById<QMUIViewPager>(R.id.pager)
        val home = (activity as androidx.fragment.app.FragmentActivity).supportFragmentManager.fragments[page.currentItem]
        home.requireView().findViewById<View>(R.id.qib_ljty).performClick()
        val rv = home.requireView().findViewById<RecyclerView>(R.id.rv)
        // Idles the looper with 50 ms sleeps while the page's list loads after the button press.
        repeat(100) { idle(); if (rv.adapter!!.itemCount > 0) return@repeat; Thread.sleep(50) }
        idle()
        println("page ${page.currentItem + 1} (${tabs.getTab(page.currentItem).text}): ${home.javaClass.simpleName}")
        println("page shows: ${texts(home.requireView())}")
        for (i in 1 until tabs.tabCount) {
            tabs.selectTab(i)
            idle()
            // Page i's fragment is looked up at index i in the fragment manager's list.
            val f = activity.supportFragmentManager.fragments[i]
            println("page ${i + 1} (${tabs.getTab(i).text}): ${f.javaClass.simpleName}, title: ${texts(f.requireView()).firstOrNull()}")
        }
        tv.stop()
    }
}
