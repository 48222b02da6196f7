/* Stand-in for RxFFmpeg's RxFFmpegSubscriber: receives the progress (0-100) of RxFFmpegInvoke's run,
   then its end (onComplete) or its error. */
package io.microshow.rxffmpeg;

import io.reactivex.subscribers.DisposableSubscriber;

public abstract class RxFFmpegSubscriber extends DisposableSubscriber<Integer> {
}
