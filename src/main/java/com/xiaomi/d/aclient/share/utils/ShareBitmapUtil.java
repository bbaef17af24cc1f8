package com.xiaomi.d.aclient.share.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;

import com.xiaomi.d.aclient.picasso.PicUtil;

import java.io.FileOutputStream;
import java.io.IOException;

public class ShareBitmapUtil {

    /**
     * Returns null when the load throws IOException.
     */
    public static Bitmap getBitmapFromUrl(String imageUrl) {
        Bitmap image = null;
        try {
            image = PicUtil.getInstance().load(imageUrl).get();
        } catch (IOException e) {
        }
        return image;
    }

    /**
     * Scale center crop the image to the new width and height.
     *
     * @param source
     * @param newWidth
     * @param newHeight
     */
    public static Bitmap scaleCenterCrop(Bitmap source, int newWidth, int newHeight) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        // Compute the scaling factors to fit the new height and width, respectively.
        // To cover the final image, the final scaling will be the bigger 
        // of these two.
        float xScale = (float) newWidth / sourceWidth;
        float yScale = (float) newHeight / sourceHeight;
        // Example: a 400x200 source into 100x100 gives scale = max(0.25, 0.5) = 0.5. That yields a
        // 200x100 image with left = -50 and top = 0, so 50 px are cut from each side.
        float scale = Math.max(xScale, yScale);

        // Now get the size of the source bitmap when scaled
        float scaledWidth = scale * sourceWidth;
        float scaledHeight = scale * sourceHeight;

        // Let's find out the upper left coordinates if the scaled bitmap
        // should be centered in the new size give by the parameters
        float left = (newWidth - scaledWidth) / 2;
        float top = (newHeight - scaledHeight) / 2;

        // The target rectangle for the new, scaled version of the source bitmap
        RectF targetRect = new RectF(left, top, left + scaledWidth, top
                + scaledHeight);

        // Finally, we create a new bitmap of the specified size and draw our new,
        // scaled bitmap onto it.
        Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, CONFIG);
        Canvas canvas = new Canvas(dest);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        canvas.drawBitmap(source, null, targetRect, paint);

        return dest;
    }

    /**
     * get the file name of url
     *
     * @param url
     */
    public static String getUrlName(String url) {
        // Returns the text between the last '/' and the last '.' after it, e.g. "a/b/pic.png" gives
        // "pic" and "a.com/pic" gives "pic". Null or empty input is returned as is.
        return TextUtils.isEmpty(url) ? url : url.substring(url.lastIndexOf("/") + 1,
                url.lastIndexOf(".") > url.lastIndexOf("/") ? url.lastIndexOf(".") : url.length());
    }
    /**
     * RGB_565 has no alpha channel, so transparent areas are not kept in scaleCenterCrop output.
     */
    private static final Bitmap.Config CONFIG = Bitmap.Config.RGB_565;

    /**
     * Compress the bitmap to JPEG bytes smaller than thumbSize.
     * If ratio is greater than 0 and the bitmap is taller than width * ratio,
     * the bitmap is first cropped to that height.
     *
     * @param mBitmap   the bitmap to compress
     * @param ratio     the max height/width ratio
     * @param thumbSize limit byte size
     */
    public static byte[] creatBitmapByWidth(Bitmap mBitmap, float ratio, int thumbSize) {
        int w = mBitmap.getWidth();
        int h = mBitmap.getHeight();
        double r = h / (double) w;

        Bitmap myBitmap = mBitmap;
        if (ratio > 0 && r > ratio) {
            // Keeps only the top w * ratio rows. For example, 100x300 with ratio 1.5 becomes
            // 100x150.
            myBitmap = Bitmap.createBitmap(mBitmap, 0, 0, w, (int) (w * ratio));
        }

        byte[] myBytes = ShareUtil.bmpToByteArray(myBitmap, 75);
        // Byte count grows roughly with area, so the side scale is the square root of the size
        // ratio, with a 10% margin. Example: a 32768 limit and 131072 bytes gives 0.9 * sqrt(0.25)
        // = 0.45.
        float defaulSacle = 0.9f * (float) Math.sqrt(thumbSize / (double) myBytes.length);
        while (myBytes.length >= thumbSize) {
            Matrix matrixwhile = new Matrix();
            matrixwhile.preScale(defaulSacle, defaulSacle);
            // Each pass rescales the cropped bitmap, not the previous pass's result, using the
            // accumulated factor.
            Bitmap newBitmap = Bitmap.createBitmap(myBitmap, 0, 0, w, myBitmap.getHeight(), matrixwhile, false);
            myBytes = ShareUtil.bmpToByteArray(newBitmap, 75);
            newBitmap.recycle();

            double newSacle = 0.9f * (float) Math.sqrt(thumbSize / (double) myBytes.length);
            // Capped at 0.9 so every pass shrinks the factor by at least a further 10%, which
            // drives the loop toward the size limit.
            if (newSacle > 0.9) {
                newSacle = 0.9;
            }
            defaulSacle *= newSacle;
        }

        return myBytes;
    }

    /**
     * save bitmap to image path
     *
     * @param bitmap
     * @param filePath
     * @param quality  (0-100)
     */
    public static void saveBitmap(Bitmap bitmap, String filePath, int quality) {
        FileOutputStream out;
        try {
            out = new FileOutputStream(filePath);
            out.write(ShareUtil.bmpToByteArray(bitmap, quality));
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
