package com.xiaomi.d.aclient.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.xiaomi.d.aclient.lib.utils.DensityUtil;

/**
 * Bitmap drawing helpers.
 */
public class BitmapUtils {

	/**
	 * Writes text (size in dp) in the bitmap's centre, as a watermark. A mutable bitmap is drawn
	 * on in place; otherwise a mutable copy is; the bitmap drawn on is returned.
	 */
	public static Bitmap drawTextToCenter(Context context, Bitmap bitmap, String text, int size, int color) {
		Bitmap target = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		paint.setTextSize(DensityUtil.dip2px(context, size));
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		Canvas canvas = new Canvas(target);
		canvas.drawText(text, (target.getWidth() - bounds.width()) / 2f,
				(target.getHeight() + bounds.height()) / 2f, paint);
		return target;
	}
}
