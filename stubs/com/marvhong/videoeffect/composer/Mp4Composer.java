/* Stand-in for videoeffect's Mp4Composer: writes the filtered copy with Debian's ffmpeg on a worker thread. */
package com.marvhong.videoeffect.composer;

import Jni.FFmpegRun;
import com.marvhong.videoeffect.ComproserParams;

import java.util.Arrays;

public class Mp4Composer {
    public interface Listener {
        void onProgress(double progress);

        void onCompleted();

        void onFailed(Exception exception);
    }

    private final ComproserParams params;
    private Listener listener;
    private volatile Process process;
    private volatile boolean canceled;

    public Mp4Composer(ComproserParams params) {
        this.params = params;
    }

    public Mp4Composer listener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public Mp4Composer start() {
        new Thread(() -> {
            try {
                process = FFmpegRun.start(Arrays.asList("-i", params.srcPath, "-vf", params.filter, params.destPath));
                if (canceled) process.destroy();
                String error = FFmpegRun.waitFor(process, 0, f -> listener.onProgress(f));
                if (canceled) return;
                if (error == null) listener.onCompleted();
                else listener.onFailed(new Exception(error));
            } catch (Exception e) {
                listener.onFailed(e);
            }
        }).start();
        return this;
    }

    /** Stops ffmpeg; the listener hears nothing more. */
    public void cancel() {
        canceled = true;
        if (process != null) process.destroy();
    }
}
