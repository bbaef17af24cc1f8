package com.xiaomi.d.aclient.global;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Global switches and the app's stored preferences.
 */
public class DConfig {
	/** true chooses the debug hosts in GlobalUrl. */
	public static boolean DEBUG = false;

	public static class Preference {
		private static final String NAME = "dapp_preference";

		private static SharedPreferences get(Context context) {
			return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		}

		public static String getStringPref(Context context, String key, String defValue) {
			return get(context).getString(key, defValue);
		}

		public static void setStringPref(Context context, String key, String value) {
			get(context).edit().putString(key, value).commit();
		}

		public static boolean getBooleanPref(Context context, String key, boolean defValue) {
			return get(context).getBoolean(key, defValue);
		}

		public static void setBooleanPref(Context context, String key, boolean value) {
			get(context).edit().putBoolean(key, value).commit();
		}

		public static int getIntPref(Context context, String key, int defValue) {
			return get(context).getInt(key, defValue);
		}

		public static void setIntPref(Context context, String key, int value) {
			get(context).edit().putInt(key, value).commit();
		}

		public static void removePref(Context context, String key) {
			get(context).edit().remove(key).commit();
		}
	}
}
