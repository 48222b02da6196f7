/* Stand-in for the native ffmpeg bridge that EpMedia, RxFFmpeg and videoeffect wrap: runs Debian's
   ffmpeg and ffprobe programs and reads their progress. */
package Jni;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FFmpegRun {
    public interface Progress { void on(float fraction); }

    private static final Pattern TIME = Pattern.compile("(Duration: |time=)(\\d+):(\\d+):(\\d+\\.\\d+)");

    public static Process start(List<String> args) throws IOException {
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-hide_banner", "-nostdin"));
        cmd.addAll(args);
        return new ProcessBuilder(cmd).redirectErrorStream(true).start();
    }

    /** Reports progress against totalMs (ffmpeg's first Duration when not positive); null on success, else ffmpeg's last line. */
    public static String waitFor(Process p, long totalMs, Progress progress) throws InterruptedException {
        Scanner s = new Scanner(p.getInputStream()).useDelimiter("[\r\n]+");
        String last = "ffmpeg failed";
        while (s.hasNext()) {
            last = s.next();
            Matcher m = TIME.matcher(last);
            if (!m.find()) continue;
            long ms = (long) ((Long.parseLong(m.group(2)) * 3600 + Long.parseLong(m.group(3)) * 60 + Double.parseDouble(m.group(4))) * 1000);
            if (m.group(1).startsWith("D")) {
                if (totalMs <= 0) totalMs = ms;
            } else if (totalMs > 0) {
                progress.on(Math.min(1f, ms / (float) totalMs));
            }
        }
        return p.waitFor() == 0 ? null : last;
    }

    /** ffprobe's value of one entry (e.g. "format=duration") for the given stream selection, or null. */
    public static String probe(String path, String select, String entry) {
        try {
            Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", select, "-show_entries", entry,
                    "-of", "default=nw=1:nk=1", path).start();
            Scanner s = new Scanner(p.getInputStream());
            String v = s.hasNextLine() ? s.nextLine().trim() : null;
            p.waitFor();
            return v;
        } catch (IOException | InterruptedException e) {
            return null;
        }
    }
}
