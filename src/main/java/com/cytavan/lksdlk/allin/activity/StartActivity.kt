/*
 * Shows the privacy dialog on launch; when showPrivacy returns false it goes straight to
 * LauncherActivity. Otherwise, accepting opens LauncherActivity and declining closes the app.
 * Every path finishes this activity.
 */
package com.cytavan.lksdlk.allin.activity

import com.cytavan.lksdlk.allin.R
import com.cytavan.lksdlk.allin.base.BaseActivity
import com.cytavan.lksdlk.allin.view.PrivacyDialog

import org.jetbrains.anko.startActivity

class StartActivity : BaseActivity() {
    override fun getContentViewId(): Int {
        return R.layout.activity_start
    }

    override fun init() {
        if (!PrivacyDialog.showPrivacy(this, object : PrivacyDialog.OnClickBottomListener {
                override fun onPositiveClick() {
                    startActivity<LauncherActivity>()
                    finish()
                }
                override fun onNegtiveClick() {
                    finish()
                }
            })) {
            startActivity<LauncherActivity>()
            finish()
        }
    }
}
