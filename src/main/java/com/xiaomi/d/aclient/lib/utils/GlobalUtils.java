package com.xiaomi.d.aclient.lib.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Device identity.
 */
public class GlobalUtils {

	/** The device's IMEI as the system gives it, or "" when it can't be read. */
	public static String getImei(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			return "";
		}
	}
}
