/*
 * Hosts the app's three main pages behind a tab bar. initTabs builds the tabs, then initPages
 * attaches the fragments to the pager and links the tabs to it. The tab order and the fragment
 * order must match, because the tabs follow the pager by position. On start it also loads a full
 * video ad when AdConfig.vacation is 2, and shows a banner, unless ads are disabled.
 */
package com.cytavan.lksdlk.allin.activity

import android.graphics.Color

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.tab.QMUITab
import com.qmuiteam.qmui.widget.tab.QMUITabBuilder
import com.cytavan.lksdlk.allin.R
import com.cytavan.lksdlk.allin.ad.AdActivity
import com.cytavan.lksdlk.allin.ad.AdConfig
import com.cytavan.lksdlk.allin.ad.AdManager
import com.cytavan.lksdlk.allin.adapter.FragmentAdapter
import com.cytavan.lksdlk.allin.fragment.SettingFragment
import com.cytavan.lksdlk.allin.fragment.Tab2Fragment
import com.cytavan.lksdlk.allin.fragment.HomeFragment

import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AdActivity() {

    override fun getContentViewId(): Int {
        return R.layout.activity_main
    }

    override fun init() {
        // Uses the fade animations for this screen's entry instead of the default transition.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        initTabs()
        initPages()

        showDialogAd()
    }

    private fun showDialogAd() {
        // When ads are disabled, neither the video ad nor the banner is shown.
        if (AdConfig.adDisable)
            return

        // The full video ad is loaded only when vacation equals 2, while the banner is shown in
        // every case that gets past the check above.
        if (AdConfig.vacation == 2)
            AdManager.getInstance().setActivity(this).loadFullVideoAd(false)
        showSecondPage_OneBanner(bannerView)
    }

    private fun initTabs() {
        // Swiping is turned off, so pages change only through the tabs.
        pager.setSwipeable(false)

        val builder = tabs.tabBuilder()
        // Normal and selected states get the same size and colour, so a selected tab is told apart
        // only by its icon.
        builder.setSelectedIconScale(1f)
        builder.setTextSize(QMUIDisplayHelper.sp2px(this, 14), QMUIDisplayHelper.sp2px(this, 14))
        builder.setColor(Color.parseColor("#FFFFFF"), Color.parseColor("#FFFFFF"))
            .setDynamicChangeIconColor(false)
        builder.skinChangeWithTintColor(false)

        tabs.addTab(getTab(builder, R.mipmap.tab1_nor, R.mipmap.tab1_sel, "投屏"))
        tabs.addTab(getTab(builder, R.mipmap.tab2_nor, R.mipmap.tab2_sel, "视频编辑"))
        tabs.addTab(getTab(builder, R.mipmap.tab3_nor, R.mipmap.tab3_sel, "我的"))
        tabs.notifyDataChanged()
    }

    private fun getTab(builder: QMUITabBuilder, normalDrawableId: Int, selectedDrawableId: Int, title: String): QMUITab {
        // The same builder is reused for every tab: its shared settings carry over, while the
        // drawables and text are overwritten on each call before build.
        return builder.setNormalDrawable(ContextCompat.getDrawable(this, normalDrawableId))
            .setSelectedDrawable(ContextCompat.getDrawable(this, selectedDrawableId))
            .setText(title).build(this)
    }

    private fun initPages() {
        val fragmentList: MutableList<Fragment> = ArrayList()
        fragmentList.add(HomeFragment())
        fragmentList.add(Tab2Fragment())
        fragmentList.add(SettingFragment())

        pager.adapter = FragmentAdapter(supportFragmentManager, fragmentList)
        // A limit equal to the page count keeps all three fragments alive rather than recreating
        // them when tabs switch.
        pager.offscreenPageLimit = fragmentList.size
        tabs.setupWithViewPager(pager, false)
    }

}
