/*
 * Starts MainActivity under Robolectric and checks that its tab bar lists three titles in order.
 * It then selects each tab from the last back to the first and checks that the pager moves to that
 * index. After each selection exactly one fragment must be resumed, it must be of the expected
 * class, and it must have a built view.
 */
package com.cytavan.lksdlk.allin.activity

import android.os.Looper
import com.cytavan.lksdlk.allin.R
import com.cytavan.lksdlk.allin.fragment.HomeFragment
import com.cytavan.lksdlk.allin.fragment.SettingFragment
import com.cytavan.lksdlk.allin.fragment.Tab2Fragment
import com.qmuiteam.qmui.widget.QMUIViewPager
import com.qmuiteam.qmui.widget.tab.QMUITabSegment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainTabsTest {
    @Test
    fun threeTabsEachShowTheirPage() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tabs = main.findViewById<QMUITabSegment>(R.id.tabs)
        val pager = main.findViewById<QMUIViewPager>(R.id.pager)
        assertEquals(listOf("投屏", "视频编辑", "我的"), (0 until tabs.tabCount).map { tabs.getTab(it).text.toString() })
        val pages = listOf(HomeFragment::class.java, Tab2Fragment::class.java, SettingFragment::class.java)
        // Going from index 2 down to 0 makes each selection a change from the one before, and the
        // loop ends on the first tab.
        for (i in 2 downTo 0) {
            tabs.selectTab(i)
            // Runs the posted main-looper work so the pager's page change and the fragment
            // lifecycle moves finish before the checks.
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(i, pager.currentItem)
            // single throws unless exactly one fragment is resumed, so a neighbouring page the
            // pager keeps in memory must not also be resumed.
            val page = main.supportFragmentManager.fragments.single { it.isResumed }
            assertEquals(pages[i], page.javaClass)
            assertNotNull(page.view)
        }
    }
}
