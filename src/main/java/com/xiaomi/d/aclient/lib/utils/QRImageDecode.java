/*
 * Renders a string as a QR code bitmap with a logo in the middle. getQRImage records the requested
 * size and picks the QR version and module count from the content's UTF-8 byte length. It then
 * encodes the content with the Qrcode library at error correction M in byte mode.
 * createDecodeBitmap paints each dark module as a black square on white inside a 10 pixel margin,
 * and QrCodeAddPicture overlays a scaled drawable at the centre. Size, version and module count
 * are instance fields overwritten on each call.
 */
package com.xiaomi.d.aclient.lib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;

import com.swetake.util.Qrcode;
import com.xiaomi.d.aclient.lib.R;

import java.io.UnsupportedEncodingException;

public class QRImageDecode {

	private Context mContext;
	private int _nDefault = 360;

	/**
	 * Set together: nbitSize is the number of modules per side, 4 times the version plus 17, so
	 * version 4 gives 33.
	 */
	int nCodeVersion;
	int nbitSize;

	public QRImageDecode(Context context) {
		this.mContext = context;
		nCodeVersion = 4;
		nbitSize = 33;
	}

	/**
	 * Returns null when the content has no UTF-8 bytes, such as an empty string, or when encoding
	 * throws.
	 */
	public Bitmap getQRImage(int nSize, String content) {
		this._nDefault = nSize;
		Bitmap bm = null;
		if (createDefaultVersionInfo(content)) {
			try {
				Qrcode testQrcode = new Qrcode();
				testQrcode.setQrcodeErrorCorrect('M');
				testQrcode.setQrcodeEncodeMode('B');
				testQrcode.setQrcodeVersion(nCodeVersion);
				byte[] bytesEncoding = content.getBytes("utf-8");
				if (bytesEncoding.length > 0) {
					boolean[][] bEncoding = testQrcode.calQrcode(bytesEncoding);
					bm = createDecodeBitmap(bEncoding);
				}
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
		return bm;
	}

	private boolean createDefaultVersionInfo(String contents) {
		byte[] bytesEncoding = null;
		try {
			bytesEncoding = contents.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		}
		// For example, 70 bytes gives version 5 with 37 modules; 213 bytes and above all map to
		// version 11.
		if (bytesEncoding.length < 62) {
			nCodeVersion = 4;
			nbitSize = 33;
		} else if (bytesEncoding.length < 84) {
			nCodeVersion = 5;
			nbitSize = 37;
		} else if (bytesEncoding.length < 106) {
			nCodeVersion = 6;
			nbitSize = 41;
		} else if (bytesEncoding.length < 122) {
			nCodeVersion = 7;
			nbitSize = 45;
		} else if (bytesEncoding.length < 152) {
			nCodeVersion = 8;
			nbitSize = 49;
		} else if (bytesEncoding.length < 180) {
			nCodeVersion = 9;
			nbitSize = 53;
		} else if (bytesEncoding.length < 213) {
			nCodeVersion = 10;
			nbitSize = 57;
		} else {
			nCodeVersion = 11;
			nbitSize = 61;
		}
		return true;
	}

	private Bitmap createDecodeBitmap(boolean[][] bRect) {
		// Integer division: a size of 360 over 33 modules gives 10 pixel modules and a 350 pixel
		// square bitmap, 20 of which is margin. A size below the module count gives 0 and a blank
		// 20 pixel square.
		int nDelte = _nDefault / nbitSize;
		final int nPadding =10;
		Bitmap bm = Bitmap.createBitmap(bRect.length * nDelte + 20 , bRect.length * nDelte
				+ 20, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bm);
		canvas.drawColor(mContext.getResources().getColor(android.R.color.white));

		Paint mPaint01 = new Paint();
		mPaint01.setStyle(Paint.Style.FILL);
		mPaint01.setColor(mContext.getResources().getColor(android.R.color.black));
		mPaint01.setStrokeWidth(8);

		for (int i = 0; i < bRect.length; i++) {
			for (int j = 0; j < bRect.length; j++) {
				// The matrix is read as [column][row], so j is the x position.
				if (bRect[j][i]) {
					// Each square is offset by the padding plus one pixel.
					Rect rect = new Rect(j * nDelte + nPadding + 1, i * nDelte
							+ nPadding+ 1, (j + 1) * nDelte + nPadding + 1,
							(i + 1) * nDelte + nPadding + 1);

					canvas.drawRect(rect, mPaint01);
				}
			}
		}
		QrCodeAddPicture(bm, canvas);
		canvas.save();
		canvas.restore();
		return bm;
	}

	/**
	 * The drawable is taken as a BitmapDrawable, center-cropped to a 32dp square (64 pixels at
	 * density 2), and drawn over the modules, centred by halving both widths and heights.
	 */
	private void QrCodeAddPicture(Bitmap bm, Canvas canvas) {
		Bitmap bitmap = null; // 中间的图片
		Drawable drawable1 = mContext.getResources().getDrawable(
				R.drawable.qr_font);
		if (drawable1 != null)
			bitmap = ((BitmapDrawable) drawable1).getBitmap();
		if (bitmap != null) {
			Paint mPaint02 = new Paint();
			mPaint02.setAntiAlias(true); // 设置画笔的锯齿效果
			mPaint02.setColor(mContext.getResources().getColor(
					android.R.color.white)); // 设置画笔颜色
			
			final int radius = DensityUtil.dip2px(mContext, 1);
			final int nSize = 32;
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, nSize * radius, nSize * radius);
			float f = (bm.getWidth() >> 1) - (bitmap.getWidth() >> 1);
			float f1 = (bm.getHeight() >> 1) - (bitmap.getHeight() >> 1);
			float f2 = (bm.getWidth() >> 1) + (bitmap.getWidth() >> 1);
			float f3 = (bm.getHeight() >> 1) + (bitmap.getHeight() >> 1);
			canvas.drawBitmap(bitmap, (bm.getWidth() >> 1)
					- (bitmap.getWidth() >> 1), (bm.getHeight() >> 1)
					- (bitmap.getHeight() >> 1), null);
		}
	}

	/*
	 * 绘制Rect背景 和文字
	 */
	private void QrCodeDrawText(Bitmap bm, Canvas canvas) {
		// One dp in pixels, so the text is 12dp.
		final int radius = DensityUtil.dip2px(mContext, 1);
		Paint paintTxt = new Paint();
		paintTxt.setTextSize(radius * 12);
		paintTxt.setAntiAlias(true);

		Rect bounds = new Rect();
		String content = "跟米粉 交朋友";
		paintTxt.getTextBounds(content, 0, content.length(), bounds);
		int width = bounds.right - bounds.left;
		int height = bounds.bottom - bounds.top;

		int tempW = bm.getWidth();
		int tempH = bm.getHeight();

		LogUtils.printLog("" + ((tempW >> 1) - (width >> 1)));
		LogUtils.printLog("" + ((tempH >> 1) - (height >> 1)));

		Paint paintbg = new Paint();
		paintbg.setAntiAlias(true);
		paintbg.setColor(mContext.getResources().getColor(R.color.white));

		// The text bounds are centred on the bitmap. The white background extends 2dp left, right
		// and below but not above, and the text baseline sits at the centred bottom.
		float left = (bm.getWidth() >> 1) - (width >> 1);
		float top = (bm.getHeight() >> 1) - (height >> 1);
		float right = (bm.getWidth() >> 1) + (width >> 1);
		float bottom = (bm.getHeight() >> 1) + (height >> 1);

		canvas.drawRect(left - radius*2, top - radius*0, right + radius * 2,
				bottom + radius * 2, paintbg);
		paintTxt.setColor(mContext.getResources().getColor(R.color.orange_cur));
		canvas.drawText(content, left, bottom, paintTxt);
	}
}
