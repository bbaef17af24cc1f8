package com.xiaomi.d.aclient.lib.utils;

import java.io.File;

/**
 * Folder creation and removal.
 */
public class FloderUtils {

	/** Creates the folder and its parents when missing. */
	public static boolean checkOrCreateFolder(String path) {
		File folder = new File(path);
		return folder.isDirectory() || folder.mkdirs();
	}

	/** Deletes the file or the folder with everything in it. */
	public static void deleteFloder(String path) {
		if (path != null) {
			delete(new File(path));
		}
	}

	public static void deleteFloder(File folder) {
		if (folder != null) {
			delete(folder);
		}
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
