/*
 * First-start consent dialog for the user agreement and privacy policy (both linked to their
 * pages). Accepting stores the choice, so later starts skip the dialog; declining stores nothing.
 */
package com.cytavan.lksdlk.allin.view

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.Window
import android.widget.TextView
import com.cytavan.lksdlk.allin.R
import com.cytavan.lksdlk.allin.activity.PrivacyActivity

class PrivacyDialog(context: Context, private val listener: OnClickBottomListener) : Dialog(context) {

    interface OnClickBottomListener {
        fun onPositiveClick()
        fun onNegtiveClick()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_privacy)
        setCancelable(false)
        val content = findViewById<TextView>(R.id.tv_privacy_content)
        val text = SpannableString(content.text)
        for ((name, rule) in listOf("《用户协议》" to 1, "《隐私政策》" to 0)) {
            val start = text.indexOf(name)
            text.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) = PrivacyActivity.showRule(context, rule)
            }, start, start + name.length, 0)
        }
        content.text = text
        content.movementMethod = LinkMovementMethod.getInstance()
        findViewById<View>(R.id.tv_privacy_agree).setOnClickListener {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY, true).apply()
            dismiss()
            listener.onPositiveClick()
        }
        findViewById<View>(R.id.tv_privacy_disagree).setOnClickListener {
            dismiss()
            listener.onNegtiveClick()
        }
    }

    companion object {
        private const val PREFS = "privacy"
        private const val KEY = "agreed"

        /** Shows the dialog unless it was accepted before; returns whether it is shown. */
        @JvmStatic
        fun showPrivacy(activity: Activity, listener: OnClickBottomListener): Boolean {
            if (activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY, false)) return false
            PrivacyDialog(activity, listener).show()
            return true
        }
    }
}
