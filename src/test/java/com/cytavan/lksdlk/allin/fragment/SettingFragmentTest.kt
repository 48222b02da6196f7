/*
 * Checks SettingFragment inside MainActivity. The notice toggle switches its icon and
 * TTAdManagerHolder's state, and the closed state is still shown by a newly built activity. Each
 * entry row launches its screen, which the test then builds from the started intent and inspects.
 * open() builds a fresh MainActivity and stores it in main, and tap() and next() read launches
 * from that instance.
 */
package com.cytavan.lksdlk.allin.fragment

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.cytavan.lksdlk.allin.R
import com.cytavan.lksdlk.allin.activity.*
import com.cytavan.lksdlk.allin.ad.AdConfig
import com.cytavan.lksdlk.allin.ad.TTAdManagerHolder
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingFragmentTest {
    private lateinit var main: MainActivity

    private fun open(): View {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // single() fails unless exactly one SettingFragment is attached.
        return main.supportFragmentManager.fragments.filterIsInstance<SettingFragment>().single().requireView()
    }

    private fun View.tap(id: Int) {
        findViewById<View>(id).performClick()
        // Idling the main looper runs work the click posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Pairs the icon's visibility with the resource id its drawable was created from, so one
     * assertion covers both.
     */
    private fun icon(v: View) = v.findViewById<ImageView>(R.id.qib_user_notice).let { it.visibility to shadowOf(it.drawable).createdFromResId }

    @Test
    fun noticeToggleSurvivesRestart() {
        val v = open()
        assertEquals(View.VISIBLE to R.mipmap.icon_set_notice_open, icon(v))
        v.tap(R.id.qib_user_notice)
        assertEquals("个性化推荐已关闭", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE to R.mipmap.icon_set_notice_close, icon(v))
        // The first activity is finished and a new one opened; the closed icon and state in the
        // new one must come from state kept outside that activity.
        main.finish()

        val again = open()
        assertFalse(TTAdManagerHolder.getNoticeState())
        assertEquals(View.VISIBLE to R.mipmap.icon_set_notice_close, icon(again))
        again.tap(R.id.qib_user_notice)
        assertEquals(R.mipmap.icon_set_notice_open, icon(again).second)
        assertTrue(TTAdManagerHolder.getNoticeState())
    }

    @Test
    fun entriesOpenTheirScreens() {
        // The record number is set before open() and cleared right after. The later assertion
        // still sees it, which shows the fragment copied the text while its view was built.
        AdConfig.AppRecordNumber = "备案号：00000000"
        val v = open()
        AdConfig.AppRecordNumber = ""
        assertEquals("备案号：00000000", v.findViewById<TextView>(R.id.tvRecordNumber).text.toString())
        // next taps an entry, idles, and returns the intent that the tap started.
        fun next(id: Int): Intent = v.tap(id).let { shadowOf(main).nextStartedActivity }

        // FeedbackActivity is built from the launched intent; submitting shows a toast and
        // finishes the activity.
        val feedback = Robolectric.buildActivity(FeedbackActivity::class.java, next(R.id.feedback)).setup().get()
        feedback.findViewById<View>(R.id.submit).performClick()
        assertEquals("谢谢您的宝贵意见~", ShadowToast.getTextOfLatestToast())
        assertTrue(feedback.isFinishing)

        val about = Robolectric.buildActivity(AboutActivity::class.java, next(R.id.layoutAbout)).setup().get()
        assertEquals(about.getString(R.string.app_name), about.findViewById<TextView>(R.id.tv_about_name).text.toString())
        assertEquals("版本号：1.0", about.findViewById<TextView>(R.id.tv_about_version).text.toString())

        // Both entries open PrivacyActivity and are told apart only by the start of the tv_rule
        // text.
        for ((id, title) in listOf(R.id.layoutPrivacy to "隐私政策", R.id.policy to "用户协议")) {
            val rule = Robolectric.buildActivity(PrivacyActivity::class.java, next(id)).setup().get()
            assertTrue(rule.findViewById<TextView>(R.id.tv_rule).text.startsWith(title))
        }
    }
}
