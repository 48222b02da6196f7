package com.cytavan.lksdlk.allin.view

import android.content.Context
import android.graphics.Picture
import android.util.AttributeSet
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * WebView of the web screenshot screen: pages open inside it, back goes back in its history first, and
 * capturePicture records the whole page (height = content height) by drawing the view.
 */
class ScreenshotWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    WebView(context, attrs) {
    init {
        webViewClient = WebViewClient()
    }

    fun onBack(): Boolean {
        if (!canGoBack()) return false
        goBack()
        return true
    }

    override fun capturePicture(): Picture {
        val h = maxOf(height, (contentHeight * resources.displayMetrics.density).toInt())
        val picture = Picture()
        draw(picture.beginRecording(width.coerceAtLeast(1), h.coerceAtLeast(1)))
        picture.endRecording()
        return picture
    }
}
