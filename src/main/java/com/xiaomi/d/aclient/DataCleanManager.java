package com.xiaomi.d.aclient;

import android.content.Context;

import com.xiaomi.d.aclient.lib.utils.FloderUtils;

import java.io.File;

/**
 * Removes the app's local data: each name is a database of the app or a file or folder path.
 */
public class DataCleanManager {

	public static void cleanApplicationData(Context context, String... names) {
		for (String name : names) {
			if (name == null) {
				continue;
			}
			if (context.getDatabasePath(name).exists()) {
				context.deleteDatabase(name);
			} else if (new File(name).exists()) {
				FloderUtils.deleteFloder(name);
			}
		}
	}
}
