/*
 * File helpers: delete, random names, the file path of a PictureSelector pick, copy.
 */
package com.cytavan.lksdlk.allin.util;

import android.text.TextUtils;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class FileUtils {

    public static void delFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            new File(path).delete();
        }
    }

    public static String getRandomFileName() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + (new Random().nextInt(9000) + 1000);
    }

    /** Absolute path of a picked file: the real path, else the Android Q copy, else the path as given. */
    public static String getGalleryMediaPath(LocalMedia media) {
        for (String path : new String[]{media.getRealPath(), media.getAndroidQToPath(), media.getPath()}) {
            if (!TextUtils.isEmpty(path)) return path;
        }
        return "";
    }

    public static boolean copyFile(String from, String to) {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
