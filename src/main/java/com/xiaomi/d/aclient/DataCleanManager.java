package com.xiaomi.d.aclient;

import android.content.Context;

import com.xiaomi.d.aclient.lib.utils.FloderUtils;

import java.io.File;

/**
 * Removes the app's local data: each name is a database of the app, or the absolute path of a
 * file or folder.
 */
public class DataCleanManager {

	public static void cleanApplicationData(Context context, String... names) {
		for (String name : names) {
			if (name == null) {
				continue;
			}
			if (new File(name).isAbsolute()) {
				FloderUtils.deleteFloder(name);
			} else {
				context.deleteDatabase(name);
			}
		}
	}
}
