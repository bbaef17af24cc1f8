/*
 * Bitmap helpers on a lazily created shared instance. Files are decoded at a reduced sample size,
 * then rescaled so the longer side fits a limit, and are either returned or saved as JPEG. The
 * watermark methods draw text or a bitmap onto an image and overwrite the source file. The nested
 * ImageZoom scales bitmaps to the screen width and converts dp and px using the context's display
 * density.
 */
package com.xiaomi.d.aclient.lib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageDecoder {

  private ImageDecoder() {

  }

  private final String TAG = "ImageDecoder";

  public static ImageDecoder m_instance = null;

  public static ImageDecoder getInstance() {
    if (m_instance == null) {
      m_instance = new ImageDecoder();
    }
    return m_instance;
  }

  /**
   * Divides each bound by target and takes the larger quotient, then steps it down once per side
   * if sampling would shrink that side below target. For example, 1000x600 with target 300 gives
   * 3; width 1000/3=333 stays, but height 600/3=200 falls short, so 2 is returned. A target of
   * zero throws ArithmeticException.
   */
  static int computeSampleSize(BitmapFactory.Options options, int target) {
    int w = options.outWidth;
    int h = options.outHeight;
    int candidateW = w / target;
    int candidateH = h / target;
    int candidate = Math.max(candidateW, candidateH);

    if (candidate == 0) {
      return 1;
    }

    if (candidate > 1) {
      if ((w > target) && (w / candidate) < target) {
        candidate -= 1;
      }
    }

    if (candidate > 1) {
      if ((h > target) && (h / candidate) < target) {
        candidate -= 1;
      }
    }

    return candidate;
  }

  // 压缩图片并保存成文件
  public void comPressFile2File(String strImageSource, String strImageDest, int nLimitSize) {
    try {

      Log.v("ddrb", "strImageSource = " + strImageSource);
      Log.v("ddrb", "strImageDest = " + strImageDest);

      BitmapFactory.Options opts = new BitmapFactory.Options();
      // The first pass only reads the bounds into outWidth and outHeight; no pixels are allocated.
      opts.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(strImageSource, opts);

      opts.inDither = true;
      opts.inPurgeable = true;
      opts.inJustDecodeBounds = false;
      opts.inSampleSize = computeSampleSize(opts, nLimitSize);

      Bitmap bitmap = BitmapFactory.decodeFile(strImageSource, opts);
      // After the second decode, outWidth and outHeight hold the sampled size, so the extra scale
      // is measured from that: 1000x600 with limit 300 decodes at 500x300, giving about 1.67 and a
      // final 300x180 image.
      float fCompressSize = ((opts.outHeight > opts.outWidth) ? opts.outHeight : opts.outWidth) / (float) nLimitSize;
      if (fCompressSize <= 1.0)
        fCompressSize = 1.0f;

      // A file that cannot be decoded yields null, and then nothing is written.
      if (bitmap != null) {
        Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, (int) (opts.outWidth / fCompressSize),
            (int) (opts.outHeight / fCompressSize), true);

        // The destination is created or overwritten as JPEG at quality 80; every exception is
        // caught and printed, so the caller gets no signal of failure.
        OutputStream ops = new FileOutputStream(strImageDest);
        newBitmap.compress(Bitmap.CompressFormat.JPEG, 80, ops);
        ops.close();

        if (newBitmap.isRecycled() == false)
          newBitmap.recycle();
        if (bitmap.isRecycled() == false)
          bitmap.recycle();
      }
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  // 创建压缩图
  public Bitmap getBitmapThumb(String strImagePath, int nListSize) {

    Bitmap bitmap = null;

    try {
      BitmapFactory.Options opts = new BitmapFactory.Options();
      opts.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(strImagePath, opts);

      // Adding 0.95 before truncation rounds the ratio up unless its fraction is below 0.05: a
      // longest side of 1000 with limit 300 gives 3.33+0.95, so scale 4.
      int scale = (int) ((float) (opts.outHeight > opts.outWidth ? opts.outHeight : opts.outWidth) / nListSize + 0.95);
      if (scale < 1)
        scale = 1;

      opts.inSampleSize = scale;
      opts.inJustDecodeBounds = false;

      bitmap = BitmapFactory.decodeFile(strImagePath, opts);
    } catch (Exception e) {}

    return bitmap;
  }

  /**
   * 功能描述：设置图片的水印. <br>
   * 保存到原始文件中去 <br>
   *
   * @param strImagePath
   * @param vTitle
   * @return
   */
  public boolean createBitmapWaterMark(String strImagePath, String[] vTitle) {
    boolean isSeccuss = true;
    // 生成图片画板
    Bitmap bitmap = BitmapFactory.decodeFile(strImagePath);
    // An unreadable file makes decodeFile return null, and this call then throws
    // NullPointerException, which is not caught.
    int w = bitmap.getWidth();
    int h = bitmap.getHeight();

    Bitmap newb = Bitmap.createBitmap(w, h, bitmap.getConfig());
    Canvas cv = new Canvas(newb);

    // 构造图片
    cv.drawBitmap(bitmap, 0, 0, null);

    // 加入文字水印
    if (vTitle != null) {
      String familyName = "宋体";
      Typeface font = Typeface.create(familyName, Typeface.NORMAL);
      TextPaint textPaint = new TextPaint();
      textPaint.setColor(Color.WHITE);
      textPaint.setTypeface(font);
      textPaint.setTextSize(20);

      // Finds the longest title in characters to size the backdrop, budgeting 20 px per character.
      int nMaxLength = 0;
      int i;
      for (i = 0; i < vTitle.length; i++) {
        if (vTitle[i].length() > nMaxLength) {
          nMaxLength = vTitle[i].length();
        }
      }

      // text rect
      Rect rect = new Rect(w - nMaxLength * 20 - 60, h - 60 - vTitle.length * 20, w - 40, h - 40);
      // The backdrop ends 40 px in from the bottom-right corner. For an 800x600 image with two
      // titles, the longest 10 characters, it spans left 540, top 500, right 760, bottom 560, and
      // lines are drawn at x 550 with baselines 525 and 550.
      Paint backpaint = new Paint();
      backpaint.setColor(Color.BLACK);
      backpaint.setAlpha(50);
      cv.drawRect(rect, backpaint);

      for (i = 0; i < vTitle.length; i++) {
        cv.drawText(vTitle[i], rect.left + 10, rect.top + (i + 1) * 25, textPaint);
      }
    }

    // 保存
    try {
      // The source path is overwritten; the method returns false only when writing throws
      // IOException.
      OutputStream ops = new FileOutputStream(strImagePath);
      newb.compress(Bitmap.CompressFormat.JPEG, 80, ops);
      ops.close();

      if (newb.isRecycled() == false)
        newb.recycle();

    } catch (IOException e) {
      e.printStackTrace();

      isSeccuss = false;
    }

    return isSeccuss;
  }

  /**
   * 功能描述：设置图片的水印. <br>
   *
   * @param strImagePath
   * @param watermark
   * @return
   */
  public boolean createBitmapWaterMark(String strImagePath, Bitmap watermark) {
    boolean isSeccuss = true;
    // 获取原始图片与水印图片的宽与高
    Bitmap bitmap = BitmapFactory.decodeFile(strImagePath);
    int w = bitmap.getWidth();
    int h = bitmap.getHeight();
    Bitmap src = Bitmap.createBitmap(w, h, bitmap.getConfig());

    // The watermark is placed at w - ww + 5, h - wh + 5, so its last 5 columns and rows fall
    // outside the canvas; with w 800 and ww 100 it starts at x 705. A null watermark throws
    // NullPointerException.
    int ww = watermark.getWidth();
    int wh = watermark.getHeight();

    Log.v("wz", "" + w + "," + h + "," + ww + "," + wh);

    // 创建新图片
    Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

    // 生成透明度的画板
    Canvas cv = new Canvas(newb);
    // 在画布上画原图片
    cv.drawBitmap(bitmap, 0, 0, null);
    // 在画布上画水印
    cv.drawBitmap(watermark, w - ww + 5, h - wh + 5, null);
    // 保存画布
    cv.save();
    cv.restore();

    // 保存
    try {
      // The ARGB_8888 canvas is written over the source file as JPEG at quality 80, which drops
      // the alpha channel.
      OutputStream ops = new FileOutputStream(strImagePath);
      newb.compress(Bitmap.CompressFormat.JPEG, 80, ops);
      ops.close();

      if (newb.isRecycled() == false)
        newb.recycle();

    } catch (IOException e) {
      e.printStackTrace();

      isSeccuss = false;
    }
    return isSeccuss;
  }

  /**
   * Same sampling and rescale steps as comPressFile2File, but the result is returned instead of
   * saved; any failure, including an undecodable file, yields null.
   */
  public Bitmap getBitmapThumbMatrix(String strImagePath, int nLimitSize) {
    Bitmap bitmap = null;
    Bitmap bitmapS = null;

    try {
      BitmapFactory.Options opts = new BitmapFactory.Options();
      opts.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(strImagePath, opts);

      opts.inDither = true;
      opts.inPurgeable = true;
      opts.inJustDecodeBounds = false;
      opts.inSampleSize = computeSampleSize(opts, nLimitSize);

      bitmapS = BitmapFactory.decodeFile(strImagePath, opts);
      float fCompressSize = ((opts.outHeight > opts.outWidth) ? opts.outHeight : opts.outWidth) / (float) nLimitSize;
      if (fCompressSize <= 1.0)
        fCompressSize = 1.0f;

      bitmap = Bitmap.createScaledBitmap(bitmapS, (int) (opts.outWidth / fCompressSize),
          (int) (opts.outHeight / fCompressSize), true);
    } catch (Exception e) {}

    return bitmap;
  }

  /**
   * 功能描述：加水印 <br>
   *
   * @param src
   * @param watermark
   * @return
   */
  public static Bitmap createBitmap(Bitmap src, Bitmap watermark) {
    // A null source returns null; otherwise the result is a new ARGB_8888 bitmap owned by the
    // caller, and src is not changed.
    if (src == null) {
      return null;
    }
    int w = src.getWidth();
    int h = src.getHeight();
    int ww = watermark.getWidth();
    int wh = watermark.getHeight();
    // create the new blank bitmap
    Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888); // 创建一个新的和SRC长度宽度一样的位图
    Canvas cv = new Canvas(newb);
    // draw src into
    cv.drawBitmap(src, 0, 0, null);// 在 0，0坐标开始画入src
    // draw watermark into
    cv.drawBitmap(watermark, w - ww + 5, h - wh + 5, null);// 在src的右下角画入水印
    // save all clip
    cv.save();// 保存
    // store
    cv.restore();// 存储
    return newb;
  }

  /**
   * 功能描述：将Bitmap保存到文件 <br>
   *
   * @param mBitmap
   * @param allFilePath
   * @throws IOException
   */
  public String saveMyBitmap(Bitmap mBitmap, String allFilePath) throws IOException {
    // Writes only when no file exists at the path; an existing file is left as is and the path is
    // still returned. createNewFile failures propagate as IOException.
    File f = new File(allFilePath);
    if (!f.exists()) {
      f.createNewFile();
      FileOutputStream fOut = null;
      try {
        fOut = new FileOutputStream(f);
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      }
      mBitmap.compress(Bitmap.CompressFormat.JPEG, 75, fOut);
      try {
        if (fOut != null) {
          fOut.flush();
        }
      } catch (IOException e) {
        e.printStackTrace();
      } finally {
        try {
          if (fOut != null) {
            fOut.close();
          }
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return allFilePath;
  }

  /**
   * Holds a Context only to read display metrics for screen-width scaling and dp/px conversion.
   */
  public static class ImageZoom {
    Context mContext;

    public ImageZoom(Context context) {
      mContext = context;
    }

    /**
     * 功能描述：按照宽度来适应(bitmap的宽度与屏幕的宽度相同) <br>
     *
     * @param bitmap
     * @return
     */
    public Bitmap getAdaption(Bitmap bitmap) {
      Bitmap bitmap1 = null;
      try {
        // One factor, screen width over bitmap width, is applied to both axes: a 540-wide bitmap
        // on a 1080-px screen is doubled in both width and height.
        int sW = getDisplayMetrics().x;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float fScale = (float) sW / width;
        matrix.postScale(fScale, fScale);
        bitmap1 = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
      } catch (Exception e) {
        // Any failure, such as a null bitmap, returns null.
        return bitmap1;
      }
      return bitmap1;
    }


    /**
     * 功能描述：获取屏幕分辨率. <br>
     *
     * @return widthPixels, heightPixels
     */
    public Point getDisplayMetrics() {
      DisplayMetrics metrcis = mContext.getResources().getDisplayMetrics();
      Point metricsPoint = new Point();
      metricsPoint.x = metrcis.widthPixels;
      metricsPoint.y = metrcis.heightPixels;
      return metricsPoint;
    }

    /**
     * 功能描述：dp转px. <br>
     *
     * @param dpValue
     * @return
     */
    public int dip2px(Context context, float dpValue) {
      final float scale = mContext.getResources().getDisplayMetrics().density;
      // Adding 0.5 rounds to nearest: 10 dp at density 2.75 gives 27.5+0.5, so 28 px.
      return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 功能描述：px转dp. <br>
     *
     * @param pxValue
     * @return
     */
    public int px2dip(float pxValue) {
      final float scale = mContext.getResources().getDisplayMetrics().density;
      return (int) (pxValue / scale + 0.5f);
    }

  }
}
