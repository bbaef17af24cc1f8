package com.xiaomi.d.aclient.utils;

import java.lang.reflect.Method;

/**
 * Reads Android system properties.
 */
public class SystemPropertyUtil {

	/** The property's value, or null when it can't be read. */
	public static String getSystemProperty(String key) {
		try {
			Class<?> cls = Class.forName("android.os.SystemProperties");
			Method get = cls.getMethod("get", String.class);
			return (String) get.invoke(null, key);
		} catch (Exception e) {
			return null;
		}
	}
}
