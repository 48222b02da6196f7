/*
 * Reads the device's pictures, videos and audio from MediaStore into MediaModels (files that no
 * longer exist are left out; nothing is read without storage access), removes entries with their
 * files, asks the media scanner for new files, and formats durations and sizes for display.
 */
package com.melrivel.pickmedialib.utils;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.melrivel.pickmedialib.model.MediaModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class MediaUtils {
    public interface LoadListener {
        void onLoad(ArrayList<MediaModel> list);
    }

    /**
     * The query runs on the calling thread, and the listener gets the whole list once, before this
     * method returns.
     */
    public static void loadImageJava(Context context, LoadListener listener) {
        listener.onLoad(query(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
    }

    public static void loadVideoJava(Context context, LoadListener listener) {
        listener.onLoad(query(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI));
    }

    public static void loadAudioJava(Context context, LoadListener listener) {
        listener.onLoad(query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI));
    }

    /**
     * Rows come back newest-modified first. The list is empty when all-files access is not granted
     * or the resolver gives a null cursor.
     */
    private static ArrayList<MediaModel> query(Context context, Uri uri) {
        ArrayList<MediaModel> list = new ArrayList<>();
        if (!XXPermissions.isGranted(context, Permission.MANAGE_EXTERNAL_STORAGE)) return list;
        // The cursor is closed even if a column lookup throws. A null cursor is allowed in the
        // resource statement and stops the loop through its guard.
        try (Cursor c = context.getContentResolver().query(uri, null, null, null,
                MediaStore.MediaColumns.DATE_MODIFIED + " DESC")) {
            while (c != null && c.moveToNext()) {
                // DATA and DISPLAY_NAME use getColumnIndexOrThrow, so a table without them throws.
                // The numeric columns go through number() instead.
                String path = c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                // Rows with no path or no file on disk are skipped, so the list can be shorter
                // than the cursor.
                if (path == null || !new File(path).exists()) continue;
                MediaModel m = new MediaModel();
                m.setPath(path);
                String name = c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
                m.setName(name == null ? new File(path).getName() : name);
                m.setWidth((int) number(c, MediaStore.MediaColumns.WIDTH));
                m.setHeight((int) number(c, MediaStore.MediaColumns.HEIGHT));
                m.setSize(number(c, MediaStore.MediaColumns.SIZE));
                m.setDuration(number(c, MediaStore.MediaColumns.DURATION));
                // The display strings are derived once here. For example, size 1536 gives "1.5KB"
                // and duration 65000 gives "01:05".
                m.setSizeTransform(sizeTransform(m.getSize()));
                m.setDurationTransform(formatTime(m.getDuration()));
                list.add(m);
            }
        }
        return list;
    }

    /**
     * A column missing from the table yields 0 instead of throwing.
     */
    private static long number(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 ? 0 : c.getLong(i);
    }

    /**
     * The scan is fire-and-forget: there is no completion callback, and the null MIME type leaves
     * the type to the scanner.
     */
    public static void refreshSystemMedia(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    public static void deleteAudio(Context context, String path) {
        delete(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, path);
    }

    public static void deleteVideo(Context context, String path) {
        delete(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, path);
    }

    /**
     * The MediaStore row is matched by exact DATA path, then the file itself is deleted. Both
     * results are ignored, so callers are not told whether either existed.
     */
    private static void delete(Context context, Uri uri, String path) {
        context.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{path});
        new File(path).delete();
    }

    /** Milliseconds as mm:ss, or hh:mm:ss from one hour on. */
    public static String formatTime(long ms) {
        // Integer division drops the milliseconds. 3,725,999 ms is 3725 s, which gives 01:02:05.
        // 59,999 ms gives 00:59.
        long s = ms / 1000;
        return s >= 3600 ? String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
                : String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    /**
     * The int overload widens to long, so int durations format the same way.
     */
    public static String formatTime(int ms) {
        return formatTime((long) ms);
    }

    /**
     * Thresholds are binary: 1023 gives "1023B", 1536 gives "1.5KB", 5,242,880 gives "5.0MB".
     * 1024*1024*1024 still fits in an int, so the last comparison does not overflow.
     */
    private static String sizeTransform(long size) {
        if (size < 1024) return size + "B";
        if (size < 1024 * 1024) return String.format(Locale.US, "%.1fKB", size / 1024f);
        if (size < 1024 * 1024 * 1024) return String.format(Locale.US, "%.1fMB", size / 1048576f);
        return String.format(Locale.US, "%.2fGB", size / 1073741824f);
    }
}
