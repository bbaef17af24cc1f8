package com.xiaomi.d.aclient.share.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Helpers for building share requests.
 */
public class ShareUtil {

    /** A transaction id unique to this request: the type plus the time. */
    public static String buildTransaction(String type) {
        return type + System.currentTimeMillis();
    }

    /** The bitmap as JPEG bytes at the given quality. */
    public static byte[] bmpToByteArray(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }
}
