/*
 * Shows one of the rule texts shipped in res/raw: type 0 the privacy policy, type 1 the user agreement.
 */
package com.cytavan.lksdlk.allin.activity

import android.content.Context
import android.content.Intent
import com.cytavan.lksdlk.allin.R
import com.cytavan.lksdlk.allin.base.BaseActivity
import kotlinx.android.synthetic.main.activity_privacy.*

class PrivacyActivity : BaseActivity() {
    override fun init() {
        // Any type but 1, including a missing extra (default 0), shows the privacy policy.
        val agreement = intent.getIntExtra("type", 0) == 1
        topBar.setTitle(if (agreement) "用户协议" else "隐私政策")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        // Reads the whole raw file as UTF-8 text on the main thread; use closes the reader even
        // when reading fails.
        tv_rule.text = resources.openRawResource(if (agreement) R.raw.user_agreement else R.raw.privacy_policy)
            .bufferedReader().use { it.readText() }
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_privacy
    }

    companion object {
        /**
         * Lets Java callers write PrivacyActivity.showRule(...) without going through Companion.
         */
        @JvmStatic
        fun showRule(context: Context, type: Int) {
            context.startActivity(Intent(context, PrivacyActivity::class.java).putExtra("type", type))
        }
    }
}
