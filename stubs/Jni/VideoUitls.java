/* Stand-in for EpMedia's Jni.VideoUitls: the duration read by Debian's ffprobe. */
package Jni;

public class VideoUitls {
    /** Duration in ms, 0 when unknown. */
    public static long getDuration(String path) {
        String d = FFmpegRun.probe(path, "v:0", "format=duration");
        try {
            return d == null ? 0 : (long) (Double.parseDouble(d) * 1000);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
