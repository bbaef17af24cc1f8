/*
 * Stand-in for the camera of the QR scanner (a device; not rebuilt). Its frames come from an
 * image file named by the system property "stub.camera.image".
 */
package com.xiaomi.opensource.zxing.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class CameraManager {
    private static CameraManager sInstance;

    public static void init(Context context) {
        if (sInstance == null) {
            sInstance = new CameraManager();
        }
    }

    public static CameraManager get() {
        return sInstance;
    }

    /** The current frame, or null when the setting names no readable image. */
    public Bitmap takeFrame() {
        String path = System.getProperty("stub.camera.image");
        return path == null ? null : BitmapFactory.decodeFile(path);
    }
}
