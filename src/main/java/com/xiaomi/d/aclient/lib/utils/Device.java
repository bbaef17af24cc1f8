package com.xiaomi.d.aclient.lib.utils;

import android.content.res.Resources;

/**
 * The device's display size.
 */
public class Device {
	public static final int DISPLAY_WIDTH = Resources.getSystem().getDisplayMetrics().widthPixels;
}
