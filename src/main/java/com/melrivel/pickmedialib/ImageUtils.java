/*
 * Bitmap helpers: draws a view into a bitmap, makes time-stamped JPG / MP4 file names, and saves a
 * bitmap as a JPG in the app's picture folder.
 */
package com.melrivel.pickmedialib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.cytavan.lksdlk.allin.App;
import com.melrivel.pickmedialib.utils.MediaUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ImageUtils {
    public static Bitmap getViewBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static String stamp() {
        return new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.US).format(new Date());
    }

    public static String getJpgName() {
        return "IMG_" + stamp() + ".jpg";
    }

    public static String getMp4Name() {
        return "VID_" + stamp() + ".mp4";
    }

    /** Writes the bitmap as a JPG in the app's picture folder; returns its path, or null when writing fails. */
    public static String saveBitmapJPG(Context context, Bitmap bitmap) {
        File file = new File(App.getContext().getImgPath(), getJpgName());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            return null;
        }
        MediaUtils.refreshSystemMedia(context, file.getPath());
        return file.getPath();
    }
}
