/*
 * Reports the external storage state and its free space. Any error while reading the state counts
 * as unmounted or removed. isStorageReady requires storage that is mounted, not removed and above
 * the low-space threshold.
 */
package com.xiaomi.push;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.xiaomi.channel.commonutils.logger.Logger;

import java.io.File;

public class StorageUtils {
	public static boolean isExternalStorageUnmounted() {
		try {
			String state = Environment.getExternalStorageState();
			// Any state other than MEDIA_MOUNTED, such as read-only, counts as unmounted.
			return (state == null || !state
					.equals(Environment.MEDIA_MOUNTED)) ? true : false;
		} catch (Exception e) {
			Logger.log(e);
			return true;
		}

	}

	public static boolean isExternalStorageRemoved() {
		try {
			String state = Environment.getExternalStorageState();
			// Only a null state or MEDIA_REMOVED counts as removed.
			return (state == null || state
					.equals(Environment.MEDIA_REMOVED)) ? true : false;
		} catch (Exception e) {
			Logger.log(e);
			return true;
		}

	}

	public static long getAvailableSize() {
		long available = 0;
		if (!isExternalStorageUnmounted()) {
			File path = Environment.getExternalStorageDirectory();
			if (path != null && !TextUtils.isEmpty(path.getPath())) {
				try {
					StatFs statfs = new StatFs(path.getPath());
					long blocksize = statfs.getBlockSize();
					// Keeps 4 blocks in reserve: 1000 free blocks of 4096 bytes report 996 × 4096
					// = 4,079,616 bytes. A failure leaves 0.
					available = statfs.getAvailableBlocks() - 4L;
					available = available * blocksize;
				} catch (Throwable tr) {

				}
			}
		}
		return available;
	}

	public static boolean isStorageLow() {
		// The threshold is 102,400 bytes, and a result of 0 from an unmounted card or an error
		// also counts as low.
		return getAvailableSize() <= (100 * 1024L);
	}
	
	public static boolean isStorageReady() {
		return !isExternalStorageUnmounted() && !isStorageLow()
				&& !isExternalStorageRemoved();
	}
}
