package com.xiaomi.d.aclient.lib.ui.widget;

import android.content.Context;
import android.widget.Toast;

import com.xiaomi.d.aclient.app.AppContext;

/**
 * Short toasts, with or without a context at hand.
 */
public class ToastUtil {

	/** Shows the text through the application context. */
	public static void show(String text) {
		showToast(AppContext.instance, text);
	}

	public static void showToast(Context context, String text) {
		showToast(context, text, Toast.LENGTH_SHORT);
	}

	public static void showToast(Context context, int resId) {
		showToast(context, context.getString(resId));
	}

	public static void showToast(Context context, String text, int duration) {
		if (context != null) {
			Toast.makeText(context, text, duration).show();
		}
	}
}
