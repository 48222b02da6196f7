/*
 * Posts every RxFFmpeg callback to the main looper and drops it at delivery if the subscriber has
 * been disposed. setListener and setOutputPath are chained before subscribing, and the path is
 * passed back on both success and failure.
 */
package com.cytavan.lksdlk.allin.util

import android.content.Context
import android.os.Handler
import io.microshow.rxffmpeg.RxFFmpegSubscriber

/** Hands an RxFFmpeg run's progress and end to a Listener on the UI thread, until disposed. */
class MyRxFFmpegSubscriber(context: Context) : RxFFmpegSubscriber() {
    interface Listener {
        fun onSuccess(outputPath: String)
        fun onProgress(progress: Int) {}
        fun onFail(errorMsg: String?, outputPath: String)
    }

    private val handler = Handler(context.mainLooper)
    private var listener: Listener? = null
    private var outputPath = ""

    fun setListener(listener: Listener) = apply { this.listener = listener }

    fun setOutputPath(outputPath: String) = apply { this.outputPath = outputPath }

    private fun post(call: Listener.() -> Unit) {
        // The disposed check runs on the UI thread when the callback is delivered, so disposing
        // also stops callbacks that are already queued.
        handler.post { if (!isDisposed) listener?.call() }
    }

    override fun onNext(progress: Int) = post { onProgress(progress) }

    override fun onComplete() = post { onSuccess(outputPath) }

    override fun onError(t: Throwable) = post { onFail(t.message, outputPath) }
}
