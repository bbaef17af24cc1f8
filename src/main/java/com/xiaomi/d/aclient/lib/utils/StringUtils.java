package com.xiaomi.d.aclient.lib.utils;

import java.security.MessageDigest;
import java.util.regex.Pattern;

/**
 * String checks and conversions.
 */
public class StringUtils {

	/** true for null, "" and text of blanks only. */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** A mainland mobile number: 11 digits starting with 1. */
	public static boolean isPhone(String str) {
		return matchPattern("^1\\d{10}$", str);
	}

	public static boolean matchPattern(String regex, String str) {
		return str != null && Pattern.compile(regex).matcher(str).matches();
	}

	/** Lower-case hex MD5 of the text's UTF-8 bytes; "" for null. */
	public static String md5(String str) {
		if (str == null) {
			return "";
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/** The number the object's text holds, or 0. */
	public static int toInt(Object obj) {
		if (obj == null) {
			return 0;
		}
		try {
			return Integer.parseInt(obj.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
