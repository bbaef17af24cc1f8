package com.xiaomi.d.aclient.lib.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * Light or dark status bar icons over a translucent status bar.
 */
public class SystemBarTintManager {
	private final Activity mActivity;

	public SystemBarTintManager(Activity activity) {
		mActivity = activity;
	}

	/** darkMode true draws dark icons, for a light background. */
	public void setStatusBarDarkMode(boolean darkMode, Activity activity) {
		if (Build.VERSION.SDK_INT >= 23) {
			View decor = (activity == null ? mActivity : activity).getWindow().getDecorView();
			int flags = decor.getSystemUiVisibility();
			if (darkMode) {
				flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
			} else {
				flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
			}
			decor.setSystemUiVisibility(flags);
		}
	}
}
