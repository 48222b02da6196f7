/* Stand-in for EpMedia's VideoHandle.EpEditor: each job is one run of Debian's ffmpeg on a worker thread. */
package VideoHandle;

import Jni.FFmpegRun;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EpEditor {
    public static class OutputOption {
        final String path;

        public OutputOption(String path) {
            this.path = path;
        }
    }

    public static void exec(EpVideo v, OutputOption out, OnEditorListener listener) {
        List<String> a = new ArrayList<>();
        if (v.start >= 0) a.addAll(Arrays.asList("-ss", "" + v.start, "-t", "" + v.length));
        // crop values are in the stored frame's pixels; the rotation flag stays on the output
        if (v.crop != null) a.add("-noautorotate");
        a.addAll(Arrays.asList("-i", v.path));
        StringBuilder f = new StringBuilder("[0:v]null");
        if (v.crop != null) f.append(",crop=").append(v.crop);
        if (v.flip) f.append(",hflip");
        f.append("[v0]");
        int n = 0;
        for (EpDraw d : v.draws) {
            a.addAll(Arrays.asList("-i", d.path));
            n++;
            f.append(";[").append(n).append(":v]scale=").append(d.w).append(':').append(d.h).append("[d").append(n)
                    .append("];[v").append(n - 1).append("][d").append(n).append("]overlay=").append(d.x).append(':')
                    .append(d.y).append("[v").append(n).append(']');
        }
        a.addAll(Arrays.asList("-filter_complex", f.toString(), "-map", "[v" + n + "]", "-map", "0:a?", out.path));
        run(a, v.start >= 0 ? (long) (v.length * 1000) : 0, listener);
    }

    /** cmd: ffmpeg's arguments one by one, so a path may hold spaces; duration in ms (0: read by ffmpeg). */
    public static void execCmd(String[] cmd, long duration, OnEditorListener listener) {
        run(Arrays.asList(cmd), duration, listener);
    }

    private static void run(List<String> args, long duration, OnEditorListener listener) {
        new Thread(() -> {
            String error;
            try {
                error = FFmpegRun.waitFor(FFmpegRun.start(args), duration, listener::onProgress);
            } catch (Exception e) {
                error = e.toString();
            }
            if (error == null) {
                listener.onSuccess();
            } else {
                System.err.println("EpEditor: " + error);
                listener.onFailure();
            }
        }).start();
    }
}
