/*
 * Shows one image passed in as picturePath, with buttons to cast it or edit it. Casting plays a
 * video ad first, and adCloseCallBack then opens TpActivity with picpath. Editing opens
 * PiceditActivity for a result, and onActivityResult may replace picpath and reload the image.
 */
package com.cytavan.lksdlk.allin.activity

import android.content.Intent
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.cytavan.lksdlk.allin.R
import com.cytavan.lksdlk.allin.ad.AdActivity
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class PiclisttpActivity : AdActivity() {
    override fun init() {
        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("图片")
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton().setOnClickListener { finish() }
        // If the extra is missing, toString on the null value makes picpath the text "null".
        picpath = intent.getStringExtra("picturePath").toString()
        Glide.with(mContext).load(picpath).into(findViewById<ImageView>(R.id.rv))
        findViewById<QMUIAlphaTextView>(R.id.tv_bf).setOnClickListener {
            showVideoAd()
        }
        findViewById<QMUIAlphaTextView>(R.id.qibyh).setOnClickListener {
            // Request code 0 is not checked on return; only resultCode is examined.
            startActivityForResult<PiceditActivity>(0,"picturePath" to picpath)
        }
        showSecondPageAd_TwoBanner(findViewById(R.id.bannerView),findViewById(R.id.bannerView2))

    }

    override fun adCloseCallBack() {
        super.adCloseCallBack()
        // Runs after the ad closes and casts whatever picpath holds at that time, including a path
        // returned by the editor.
        startActivity<TpActivity>("path" to picpath,"curitemtype" to 1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result code 0 equals Activity.RESULT_CANCELED, which is also what a finished screen
        // returns without setResult. The image is reloaded in that case, and the path is replaced
        // only when data comes back.
        if(resultCode==0){
            if (data != null) {
                picpath=data.getStringExtra("path").toString()
            }
            Glide.with(mContext).load(picpath).into(findViewById<ImageView>(R.id.rv))
        }
    }

    override fun getContentViewId() = R.layout.activity_piclisttp

    var pos = 0
    var picpath = ""
}
