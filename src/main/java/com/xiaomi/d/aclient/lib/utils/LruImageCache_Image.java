/*
 * Two-level bitmap cache for Volley's ImageLoader. An access-ordered map keeps strong references
 * to at most ten bitmaps; when an insert exceeds that, the least recently used one is demoted to a
 * map of soft references that the garbage collector may clear. Lookups try the strong map first,
 * then the soft one. Both maps are static, so every instance, including the lazily created one
 * from getInstance, shares them.
 */
package com.xiaomi.d.aclient.lib.utils;

import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 名称：LruImageCache_Image<br>
 * 描述:Image类型缓存类<br>
 */

public class LruImageCache_Image implements ImageLoader.ImageCache{
	private static LruImageCache_Image instance = null;

	// 强引用缓存的容量，超出部分移入软引用缓存

	private final static int HARD_CACHE_CAPACITY = 10;

	/**
	 * Access order makes the eldest entry the least recently used one.
	 */
	@SuppressWarnings("serial")
	private final static HashMap<String, Bitmap> mHardBitmapCache = new LinkedHashMap<String, Bitmap>(
			HARD_CACHE_CAPACITY / 2, 0.75f, true) {

		@Override
		protected boolean removeEldestEntry(

		Map.Entry<String, Bitmap> eldest

		) {
			// For example, the eleventh put makes the size 11, so the eldest moves to the soft map
			// and is dropped, leaving ten.
			if (size() > HARD_CACHE_CAPACITY) {

				mSoftBitmapCache.put(eldest.getKey(),

				new SoftReference<Bitmap>(eldest.getValue()));

				return true;
			}else
				return false;
		}

	};

	private final static ConcurrentHashMap<String, SoftReference<Bitmap>> mSoftBitmapCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(
			HARD_CACHE_CAPACITY / 2);

	public synchronized static LruImageCache_Image getInstance() {

		if (instance == null) {
			instance = new LruImageCache_Image();
		}
		return instance;
	}

	@Override

	public Bitmap getBitmap(String url) {

		// 首先尝试从强引用缓存中获取
		if (url == null) {
			return null;
		}
		// Locked because a get on an access-ordered map reorders it.
		synchronized (mHardBitmapCache) {
			final Bitmap bitmap = mHardBitmapCache.get(url);
			// Removing and re-putting places a hit at the most recently used end.
			if (bitmap != null) {
				// 找到并返回
				mHardBitmapCache.remove(url);
				mHardBitmapCache.put(url, bitmap);
				return bitmap;
			}
		}

		// 强引用缓存中没有找到，再从软引用中查找
		SoftReference<Bitmap> bitmapReference = mSoftBitmapCache.get(url);
		// A soft hit is returned without being promoted back to the strong map, and a cleared
		// reference is removed.
		if (bitmapReference != null) {
			final Bitmap bitmap = bitmapReference.get();
			if (bitmap != null) {
				// 找到并返回
				return bitmap;
			} else {
				// 软引用已经被清除，移除该项
				mSoftBitmapCache.remove(url);
			}
		}

		return null;

	}

	@Override
	public void putBitmap(String strUrl, Bitmap bitmap) {
		synchronized (mHardBitmapCache) { // the lookups change the access-ordered map under this lock too
			mHardBitmapCache.put(strUrl, bitmap);
		}
	}

	/**
	 * Removes the bitmap cached for the given url from both caches.
	 */
	public void clearCache(String strUrl) {
		try {
			// A null url is ignored, and any exception is swallowed.
			if (strUrl != null) {
				mHardBitmapCache.remove(strUrl);
				mSoftBitmapCache.remove(strUrl);
			}
		} catch (Exception e) {
		}
	}

	public void clearCache() {
		mHardBitmapCache.clear();
		mSoftBitmapCache.clear();
	}
}
