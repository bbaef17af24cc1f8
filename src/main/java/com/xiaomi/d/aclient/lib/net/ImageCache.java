package com.xiaomi.d.aclient.lib.net;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Two-level bitmap cache keyed by URL. Up to 30 strong entries are kept, and evicted ones drop to
 * soft references the GC may clear.
 */
public class ImageCache {
	private static ImageCache instance = null;
	private static final int HARD_CACHE_CAPACITY = 30;
    /**
     * Access order (true) makes get move an entry to the newest end. Initial capacity is 30 / 2 =
     * 15.
     */
    private static final HashMap<String,Bitmap> mHardBitmapCache = new LinkedHashMap<String, Bitmap>(HARD_CACHE_CAPACITY / 2, 0.75f, true) {

		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
			// Runs after each put. On the 31st entry, the least recently used entry moves to the
			// soft cache.
			if (size() > HARD_CACHE_CAPACITY) {
				// Entries push-out of hard reference cache are transferred to soft reference cache
				mSoftBitmapCache.put(eldest.getKey(), new SoftReference<Bitmap>(eldest.getValue()));
				return true;
			} else
				return false;
		}
	};
    private static final ConcurrentHashMap<String, SoftReference<Bitmap>> mSoftBitmapCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(HARD_CACHE_CAPACITY / 2);
    
	public static synchronized ImageCache getInstance() {
		if (instance == null) {
			instance = new ImageCache();
		}

		return instance;
	}
	
	public void putImageCache(String strUrl,Bitmap b){
        // Stores in the hard cache only. An overflow pushes the eldest entry into the soft cache.
        // Locked like the lookups, which change the access-ordered map too.
        synchronized (mHardBitmapCache) {
            mHardBitmapCache.put(strUrl, b);
        }
	}
	
	public void clearCache(String url) {
		// ConcurrentHashMap rejects null keys, so a null URL returns before remove is called.
		if (url == null) {
			return;
		}
		try {
			synchronized (mHardBitmapCache) {
				mHardBitmapCache.remove(url);
			}
			mSoftBitmapCache.remove(url);
		} catch (Exception e) {
			// do nothing
		}
	}

	/**
	 * 清除全部 Cache.
	 */
	public void clearCache() {
		synchronized (mHardBitmapCache) {
			mHardBitmapCache.clear();
		}
		mSoftBitmapCache.clear();
	}
	
	/**
	 * Get bitmap from specified image path 
	 *取Cache
	 * @param url
	 * @return bitmap
	 */
	public Bitmap getBitmapFromCache(String url)
    {
    	// First try the hard reference cache
        if (url==null)
        {
     	   return null;
        }
        // Lookups lock the hard map because an access-ordered get also modifies it.
        synchronized (mHardBitmapCache)
        {
     	   final Bitmap bitmap = mHardBitmapCache.get (url);
     	   if (bitmap != null)
     	   {
     		   // Bitmap found in hard cache
     		   // Move element to first position, so that it is removed last
     		   mHardBitmapCache.remove (url);
     		   mHardBitmapCache.put (url, bitmap);
     		   
     		   return bitmap;
     	   }
        }

        // Then try the soft reference cache
        SoftReference<Bitmap> bitmapReference = mSoftBitmapCache.get (url);
        // A soft-cache hit is returned without being promoted back to the hard cache.
        if (bitmapReference != null)
        {
     	   final Bitmap bitmap = bitmapReference.get ();
     	   if (bitmap != null)
     	   {
     		   // Bitmap found in soft cache
     		   return bitmap;
     	   } else
     	   {
     		   // Soft reference has been Garbage Collected
     		   mSoftBitmapCache.remove (url);
     	   }
        }

		return null;
    }
}
