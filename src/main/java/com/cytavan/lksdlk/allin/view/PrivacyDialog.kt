/*
 * First-start consent dialog for the user agreement and privacy policy. Accepting stores the
 * choice, so later starts skip the dialog; declining stores nothing.
 */
package com.cytavan.lksdlk.allin.view

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import com.cytavan.lksdlk.allin.R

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
