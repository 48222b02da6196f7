// Stand-in for the IdealRecorder library (tech.oom.idealrecorder): records 16-bit PCM with AudioRecord on a worker
// thread and writes it to a WAV file; status callbacks reach the main thread, onRecordData the worker thread.
package tech.oom.idealrecorder;

import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * start copies the settings and runs record on a new thread, and stop only clears worker, so the
 * loop ends after its current read; the end-of-recording callbacks come after the header is
 * written. Each read asks for at least volumeInterval ms of samples, e.g. 16000 Hz and 200 ms give
 * 3200 shorts unless the minimum buffer is larger. The header that replaces the 44 placeholder
 * bytes always says mono 16-bit, whatever channelConfig and audioFormat hold.
 */
public class IdealRecorder {
    private static IdealRecorder instance;
    private RecordConfig config;
    private String path;
    private long maxRecordTime = Long.MAX_VALUE;
    private int volumeInterval = 200;
    private StatusListener listener;
    private volatile Thread worker;

    public static synchronized IdealRecorder getInstance() {
        if (instance == null) instance = new IdealRecorder();
        return instance;
    }

    public void setRecordFilePath(String path) {
        this.path = path;
    }

    public IdealRecorder setRecordConfig(RecordConfig config) {
        this.config = config;
        return this;
    }

    public IdealRecorder setMaxRecordTime(long ms) {
        maxRecordTime = ms;
        return this;
    }

    /** Milliseconds of audio per onRecordData call. */
    public IdealRecorder setVolumeInterval(int ms) {
        volumeInterval = ms;
        return this;
    }

    public IdealRecorder setStatusListener(StatusListener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        RecordConfig c = config;
        String p = path;
        StatusListener l = listener;
        long max = maxRecordTime;
        int interval = volumeInterval;
        worker = new Thread(() -> record(c, p, l, max, interval), "IdealRecorder");
        worker.start();
    }

    public void stop() {
        worker = null;
    }

    private void record(RecordConfig c, String p, StatusListener l, long max, int interval) {
        Handler main = new Handler(Looper.getMainLooper());
        AudioRecord rec = null;
        String error = null;
        try (RandomAccessFile out = new RandomAccessFile(p, "rw")) {
            out.setLength(0);
            out.write(new byte[44]);
            int min = AudioRecord.getMinBufferSize(c.sampleRate, c.channelConfig, c.audioFormat);
            short[] buf = new short[Math.max(min / 2, c.sampleRate * interval / 1000)];
            rec = new AudioRecord(c.audioSource, c.sampleRate, c.channelConfig, c.audioFormat, buf.length * 2);
            rec.startRecording();
            main.post(l::onStartRecording);
            byte[] bytes = new byte[buf.length * 2];
            long begin = SystemClock.uptimeMillis();
            while (worker == Thread.currentThread() && SystemClock.uptimeMillis() - begin < max) {
                int n = rec.read(buf, 0, buf.length);
                if (n < 0) throw new IOException("AudioRecord read error " + n);
                ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(buf, 0, n);
                out.write(bytes, 0, n * 2);
                l.onRecordData(buf, n);
            }
            rec.stop();
            out.seek(0);
            out.write(wavHeader((int) (out.length() - 44), c.sampleRate));
        } catch (Exception e) {
            error = String.valueOf(e.getMessage());
        } finally {
            if (rec != null) rec.release();
        }
        String failure = error;
        main.post(() -> {
            l.onStopRecording();
            if (failure == null) l.onFileSaveSuccess(p);
            else l.onFileSaveFailed(failure);
        });
    }

    /** 16-bit PCM, mono: the app records with CHANNEL_IN_MONO. */
    private static byte[] wavHeader(int dataLen, int rate) {
        ByteBuffer b = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + dataLen).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate)
                .putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes()).putInt(dataLen);
        return b.array();
    }

    public static class RecordConfig {
        final int audioSource, sampleRate, channelConfig, audioFormat;

        public RecordConfig(int audioSource, int sampleRate, int channelConfig, int audioFormat) {
            this.audioSource = audioSource;
            this.sampleRate = sampleRate;
            this.channelConfig = channelConfig;
            this.audioFormat = audioFormat;
        }
    }
}
