/*
 * Entry after the privacy step: opens MainActivity and closes itself.
 */
package com.cytavan.lksdlk.allin.activity

import com.cytavan.lksdlk.allin.R
import com.cytavan.lksdlk.allin.base.BaseActivity
import org.jetbrains.anko.startActivity

class LauncherActivity : BaseActivity() {
    override fun getContentViewId(): Int = R.layout.activity_start

    override fun init() {
        startActivity<MainActivity>()
        finish()
    }
}
