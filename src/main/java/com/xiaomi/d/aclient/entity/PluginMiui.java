/*
 * Serializable holder that pairs one PluginEntity with the isshow flag, which is kept as a string
 * rather than a boolean.
 */
package com.xiaomi.d.aclient.entity;

import java.io.Serializable;

public class PluginMiui implements Serializable{

	private static final long serialVersionUID = 5307193019330022837L;
	
	private PluginEntity miui_plugin;
	private String isshow;

	
	public PluginEntity getMiui_plugin() {
		return miui_plugin;
	}

	public void setMiui_plugin(PluginEntity miui_plugin) {
		this.miui_plugin = miui_plugin;
	}

	public String getIsshow() {
		return isshow;
	}

	public void setIsshow(String isshow) {
		this.isshow = isshow;
	}
}
