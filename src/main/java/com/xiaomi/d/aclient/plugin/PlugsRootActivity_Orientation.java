/*
 * Plugin root activity whose only override passes configuration changes straight to the
 * superclass.
 */
package com.xiaomi.d.aclient.plugin;

import android.content.res.Configuration;

public class PlugsRootActivity_Orientation extends PluginRootActivity {
	

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
