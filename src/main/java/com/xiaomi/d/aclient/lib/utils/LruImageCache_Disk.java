package com.xiaomi.d.aclient.lib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.toolbox.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Volley's image cache on disk: each image is a PNG in the folder, named by the MD5 of its key.
 */
public class LruImageCache_Disk implements ImageLoader.ImageCache {
	private final File mFolder;

	public LruImageCache_Disk(String cacheFloder) {
		mFolder = new File(cacheFloder);
		mFolder.mkdirs();
	}

	private File file(String url) {
		return new File(mFolder, StringUtils.md5(url));
	}

	@Override
	public Bitmap getBitmap(String url) {
		File f = file(url);
		return f.isFile() ? BitmapFactory.decodeFile(f.getAbsolutePath()) : null;
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		try {
			FileOutputStream out = new FileOutputStream(file(url));
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Every image is written when it is put: nothing is pending. */
	public void flush() {
	}
}
