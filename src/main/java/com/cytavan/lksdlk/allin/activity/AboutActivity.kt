/*
 * About screen opened from the settings tab: shows the app's name and version, read from the package.
 */
package com.cytavan.lksdlk.allin.activity

import com.cytavan.lksdlk.allin.R
import com.cytavan.lksdlk.allin.base.BaseActivity
import kotlinx.android.synthetic.main.activity_about.*

class AboutActivity : BaseActivity() {
    override fun init() {
        topBar.setTitle("关于我们")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        tv_about_name.text = applicationInfo.loadLabel(packageManager)
        tv_about_version.text = "版本号：" + packageManager.getPackageInfo(packageName, 0).versionName
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_about
    }
}
