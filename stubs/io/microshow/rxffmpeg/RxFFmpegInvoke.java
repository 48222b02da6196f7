/* Stand-in for RxFFmpeg's RxFFmpegInvoke: a command list run by Debian's ffmpeg as a Flowable. */
package io.microshow.rxffmpeg;

import Jni.FFmpegRun;
import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;

public class RxFFmpegInvoke {
    private static final RxFFmpegInvoke INSTANCE = new RxFFmpegInvoke();

    public static RxFFmpegInvoke getInstance() {
        return INSTANCE;
    }

    /** Emits the progress in percent, then completes, or fails with ffmpeg's last line; cancelling stops ffmpeg. */
    public Flowable<Integer> runCommandRxJava(String[] command) {
        return Flowable.<Integer>create(emitter -> {
            Process p = FFmpegRun.start(Arrays.asList(command));
            emitter.setCancellable(p::destroy);
            String error = FFmpegRun.waitFor(p, 0, f -> emitter.onNext((int) (f * 100)));
            if (error == null) emitter.onComplete();
            else emitter.tryOnError(new RuntimeException(error));
        }, BackpressureStrategy.LATEST).subscribeOn(Schedulers.io());
    }
}
