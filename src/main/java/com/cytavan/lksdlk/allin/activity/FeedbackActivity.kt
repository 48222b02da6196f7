/*
 * Shows a feedback screen with two banner ads. Submit only shows a thank-you toast and closes the
 * screen, and nothing entered is read or sent.
 */
package com.cytavan.lksdlk.allin.activity

import android.widget.Toast
import com.cytavan.lksdlk.allin.R
import com.cytavan.lksdlk.allin.ad.AdActivity
import kotlinx.android.synthetic.main.activity_feedback.*

class FeedbackActivity: AdActivity() {
    override fun init() {
        topBar.setTitle("意见反馈")
        topBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }

        //两个Banner广告
        showSecondPageAd_TwoBanner(bannerView, bannerView2)

        submit.setOnClickListener {
            Toast.makeText(this, "谢谢您的宝贵意见~", Toast.LENGTH_LONG).show()
            finish()
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_feedback
    }
}
