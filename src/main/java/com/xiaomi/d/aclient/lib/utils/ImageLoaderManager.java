/*
 * Lazily created shared holder for two Volley ImageLoaders on one RequestQueue, each with its own
 * cache object. init sets up the first; initImageCache sets up the second, with a cache built from
 * a folder path. The getBitmap methods return null before their init runs. putBitmap, getImage and
 * closeImageCache throw NullPointerException if called before the matching init.
 */
package com.xiaomi.d.aclient.lib.utils;

import android.graphics.Bitmap;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

public class ImageLoaderManager {
	
	 private static ImageLoaderManager _instance = null;
	 
	 private ImageLoader mImageLoader = null;
	 
	 private ImageLoader mImageLoaderDisk = null;
	 
	 private LruImageCache_Image mImageCache = null;
	 
	 private LruImageCache_Disk mImageCacheDisk = null;
	 
	 public static ImageLoaderManager getInstance() {
		 if (_instance == null) {
			 _instance = new ImageLoaderManager();
		 }
		 return _instance;
	 }
	 
	 /**
	  * Calling again replaces both the loader and the cache, so earlier cached images are dropped.
	  */
	 public void init(RequestQueue requestQueue) {
		 mImageCache = new LruImageCache_Image();
		 mImageLoader = new ImageLoader(requestQueue, mImageCache);
	 }
	 
	 public void initImageCache(RequestQueue requestQueue, String cacheFloder){
		 
		 mImageCacheDisk = new LruImageCache_Disk(cacheFloder);
		 mImageLoaderDisk = new ImageLoader(requestQueue, mImageCacheDisk);
	}
	 
	public void closeImageCache(){
		 
		 mImageCacheDisk.flush();
	}
	 
	public Bitmap getBitmap(String strUrl){
		 
			return mImageCache == null ? null: mImageCache.getBitmap(strUrl);	 
		}

		public Bitmap getBitmapDisk(String strUrl){
		 
			return mImageCacheDisk == null ? null: mImageCacheDisk.getBitmap(strUrl);	 
	}	
	
	public void putBitmap(String strUrl, Bitmap bitmap){
		
		 mImageCache.putBitmap(strUrl, bitmap);
		
	}	
	
	public ImageLoader getImageLoader(){
		return mImageLoader;
	}
	
	public void getImage(String strUrl, ImageLoader.ImageListener listener){
		
		mImageLoader.get(strUrl, listener);
	}	
	
	public ImageLoader getImageLoaderDisk(){
		return mImageLoaderDisk;
	}
	 
}
