/*
 * Holds integer codes for three lock types together with two string key constants, and nothing
 * else.
 */
package com.xiaomi.d.aclient.plugin.utils;

public class ConstantMain {
	public static final int LOCK_TYPE_PATTRERN = 1;
	public static final int LOCK_TYPE_VPR = 2;
	public static final int LOCK_TYPE_ALL = 3;
	public static final String LOCK_TYPE_PREFERN = "lock_type_prefern";
	public static final String LOCK_TYPE_PREFERN_LAST = "lock_type_prefern_last";
}
