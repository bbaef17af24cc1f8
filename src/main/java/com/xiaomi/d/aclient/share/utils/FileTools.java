package com.xiaomi.d.aclient.share.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Files for shared images.
 */
public class FileTools {

    /** Writes the bitmap as a JPEG to path; false when it fails. */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        try {
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            FileOutputStream out = new FileOutputStream(file);
            try {
                return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            return false;
        }
    }
}
