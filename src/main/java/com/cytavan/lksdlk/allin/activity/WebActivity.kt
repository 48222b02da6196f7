/*
 * Loads a web page whose address the user types and saves a screenshot of the whole page. The
 * right top-bar button has two states, tracked by isLoaded: the first press loads the URL and turns
 * the button into the capture button, and later presses capture. Any edit of the address puts the
 * button back into the load state. Capturing draws the WebView's picture onto a bitmap, saves it
 * as a JPG and opens PiceditActivity with the saved path.
 */
package com.cytavan.lksdlk.allin.activity

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.webkit.WebView
import android.widget.Button
import android.widget.Toast
import com.melrivel.pickmedialib.ImageUtils
import com.cytavan.lksdlk.allin.R
import com.cytavan.lksdlk.allin.ad.AdActivity
import kotlinx.android.synthetic.main.activity_web.*
import org.jetbrains.anko.startActivity

class WebActivity :AdActivity() {
    lateinit var rightBtn:Button
    override fun getContentViewId(): Int {
        return R.layout.activity_web
    }
    /**
     * Runs before the content view is set, as enableSlowWholeDocumentDraw requires, so that on
     * Lollipop and later capturePicture draws the whole page and not only the visible part.
     */
    override fun setContentViewBefore() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebView.enableSlowWholeDocumentDraw()
        }
    }

    /**
     * False while the button loads the page; true once a page has been requested and the button
     * captures.
     */
    var isLoaded = false
    override fun init() {
        topBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        topBar.setTitle("网页截图")

        rightBtn = topBar.addRightTextButton("加载网页", R.id.top_bar_right_text)
        rightBtn.textSize=14f
        rightBtn.setOnClickListener {

            if (!isLoaded) {
                val url = et_web.text.toString()
                if (url.isEmpty())
                    // An empty address shows the field's hint as a toast instead of loading
                    // anything.
                    Toast.makeText(this, et_web.hint, Toast.LENGTH_SHORT).show()
                else {
                    wv_web_screenshot.loadUrl(url)
                    rightBtn.text = "截图"

                    isLoaded = true
                }
            } else {
                captureWebView()
            }



        }
        et_web.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // An address with its own scheme (http://, https://) is kept; any other gets https://.
                if (s != null && !s.contains("://")){
                    et_web.setText("https://"+et_web.text)
                    //将光标移至文字末尾
                    et_web.setSelection(et_web.text.toString().length)
                }
                // Any change means the loaded page may no longer match the field, so the button
                // goes back to loading.
                rightBtn.text = "加载网页"
                isLoaded = false
            }


        })
        showSecondPageAd_TwoBanner(bannerView,bannerView2)
    }

    private fun captureWebView(){

        val picture = wv_web_screenshot.capturePicture()
            // The bitmap takes the picture's full size, so memory grows with page length: width
            // times height times 4 bytes for ARGB_8888.
            val bitmap = Bitmap.createBitmap(picture.width, picture.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            picture.draw(canvas)
            //保存图片
            startActivity<PiceditActivity>("picturePath" to ImageUtils.saveBitmapJPG(this,bitmap))
            Toast.makeText(this, "截图已保存！", Toast.LENGTH_SHORT).show()

    }

    /**
     * Back is first offered to the WebView; the activity closes only when
     * wv_web_screenshot.onBack() returns false.
     */
    override fun doOnBackPressed() {
        if (!wv_web_screenshot.onBack()) {
            super.doOnBackPressed()
        }
    }
}
